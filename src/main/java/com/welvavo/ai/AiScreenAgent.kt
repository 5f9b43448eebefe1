/*
 * Lists the agents an AI screen can use, plus automatic selection.
 */
package com.welvavo.ai

enum class AiScreenAgent {
    AUTO_SELECT,
    DIVING_MEDICINE,
    DIVING_PHYSIOLOGY,
    DIVING_PHYSICS_DECO,
    EQUIPMENT,
    BRIEFINGS,
    DEBRIEFINGS
}
