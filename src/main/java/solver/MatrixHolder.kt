/*
 * Declares a holder for nine zero-filled floats and a class with no members.
 */
package solver

// A solver variable: its strength at each of the 9 levels.
class MatrixHolder {
    val strengths = FloatArray(9)
}

// The row a type-12 MultiHandler reads its variable for.
class MatrixSource
