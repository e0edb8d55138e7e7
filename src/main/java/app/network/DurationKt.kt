package app.network

import Bb.B_2

/**
 * Subtracts n1() from d1(); the result is negative if d1() is the smaller value.
 */
fun B_2.getDuration(): Long {
    return d1() - n1()
}
