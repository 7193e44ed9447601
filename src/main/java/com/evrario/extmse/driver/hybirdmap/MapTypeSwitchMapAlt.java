/*
 * Builds seventeen independent tables that all map MapType AMAP to 1 and HERE to 2. These codes
 * are the reverse of those in MapTypeSwitchMap, so a code read from one class must not be matched
 * against the other. Each table is indexed by a constant's ordinal and sized from
 * MapType.values(), which gives two slots. Only the first table is created at its declaration; the
 * rest are created and filled one after another in the static block, which runs once when the
 * class is first used.
 */
package com.evrario.extmse.driver.hybirdmap;

public final class MapTypeSwitchMapAlt {
    /**
     * The first two lines of the static block fill this table; since HERE is declared first, index
     * 0 holds 2 and index 1 holds 1.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType = new int[MapType.values().length];
    /**
     * This field and the fifteen after it are blank finals; the static block must assign each
     * exactly once, or the class does not compile.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$$;

    static {
        // AMAP.ordinal() is 1, so this writes slot 1; the lookup goes through ordinal() rather
        // than a literal index, so reordering MapType's constants keeps each constant's code.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType[MapType.AMAP.ordinal()] = 1;
        // HERE lands in slot 0; a third constant added to MapType would get a slot but would keep
        // 0 unless a line here sets it.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType[MapType.HERE.ordinal()] = 2;
        // Each field gets a new array rather than a shared reference, so each table's contents
        // stand alone.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$[MapType.HERE.ordinal()] = 2;
        // The same pattern repeats below, and the allocation must come before the two writes,
        // since a blank final cannot be read before it is assigned.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$[MapType.HERE.ordinal()] = 2;
        // Trace for this table: a lookup with HERE reads index 0 and yields 2, and a lookup with
        // AMAP reads index 1 and yields 1.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$[MapType.HERE.ordinal()] = 2;
        // The length here is 2, matching MapType.values().length; an index outside MapType's
        // ordinals would throw ArrayIndexOutOfBoundsException.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        // Each of these arrays is public and its elements can be written, so a store made
        // elsewhere changes what every later lookup through that field returns.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
        // This is the last table assigned; after this line every field of the class holds a filled
        // two-slot array.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$$ = new int[MapType.values().length];
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$$[MapType.AMAP.ordinal()] = 1;
        // HERE maps to 2 here too, the same code it has in every other table in this class.
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType$$$$$$$$$$$$$$$$[MapType.HERE.ordinal()] = 2;
    }
}
