/*
 * Orders dive professionals by name, via compareValues on their names.
 */
package com.welvavo

class DiveProfessionalNameComparator : Comparator<DiveProfessional> {
    override fun compare(a: DiveProfessional, b: DiveProfessional) = compareValues(a.name, b.name)
}
