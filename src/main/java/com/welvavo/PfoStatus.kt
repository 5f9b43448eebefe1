package com.welvavo

/**
 * Patent Foramen Ovale (PFO) status declared by the diver.
 *
 * PFO is a cardiac shunt present in some individuals that can allow venous blood
 * (carrying inert gas bubbles from a dive) to bypass the lungs and travel directly
 * to the systemic arterial circulation, bypassing the body's natural bubble filtration.
 */
enum class PfoStatus {
    /** No PFO is known to be present. */
    NO,
    /** The diver has confirmed a PFO is present. */
    YES,
    /** The diver is unsure. */
    NOT_SURE,
}
