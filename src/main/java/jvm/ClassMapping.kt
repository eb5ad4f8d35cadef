package jvm

import kotlin.jvm.internal.ClassReference

object ClassMapping {
    fun javaClassOf(reference: ClassReference): Class<*> = reference.jClass
}
