/*
 * Treats a wrapped Int n as the inclusive range 0..n and folds over it forwards or backwards; loop
 * is that fold with a Unit seed, run only for its side effects.
 */
package app.extensions

fun Int.toRange(): TextViewHolder<Int> = TextViewHolder(this)

/**
 * iterate elements from 0 (inclusive) to origin (inclusive)
 * */
fun <Result> TextViewHolder<Int>.fold(
    initial: Result,
    reverse: Boolean = false,
    operation: (acc: Result, Int) -> Result
): Result {
    // With a negative origin, operation is never called and initial comes back unchanged; an
    // origin of 0 yields the single element 0.
    if(origin < 0) return initial
    val total = origin
    val list = ArrayList<Int>()
    // Counting down while inserting at the front builds an ascending list, so 2 gives [0, 1, 2];
    // reverse then walks it from the end.
    for (i in total downTo  0) {
        list.add(0, i)
    }
    var seed = initial
    if(reverse) {
        if(list.isNotEmpty()) {
            val li = list.listIterator(list.size);
            while (li.hasPrevious()) {
                seed = operation(seed, li.previous() )
            }
        }
    } else {
        list.forEach { i ->
            seed = operation(seed, i)
        }
    }
    return seed
}

fun TextViewHolder<Int>.loop(reverse: Boolean = false, operation: (Int) -> Unit) = fold(Unit, reverse) { _, i -> operation(i)}
