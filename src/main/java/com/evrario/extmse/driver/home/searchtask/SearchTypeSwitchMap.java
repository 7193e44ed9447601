/*
 * Assigns each SearchType constant a switch case number by ordinal: BoxNum gets 1, OrderNum 2 and
 * SfOrderNum 3.
 */
package com.evrario.extmse.driver.home.searchtask;

/**
 * SearchType 的 switch 映射表
 */
public final class SearchTypeSwitchMap {
    /**
     * One slot per SearchType constant, indexed by ordinal; a constant left unassigned would read
     * the default 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$searchtask$SearchType = new int[SearchType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$home$searchtask$SearchType[SearchType.BoxNum.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$searchtask$SearchType[SearchType.OrderNum.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$searchtask$SearchType[SearchType.SfOrderNum.ordinal()] = 3;
    }
}
