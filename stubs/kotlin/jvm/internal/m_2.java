// Stand-in for the Kotlin runtime's base class of one-argument lambdas.
package kotlin.jvm.internal;

public abstract class m_2 implements kotlin.jvm.functions.Function1<Object, Object> {
}
