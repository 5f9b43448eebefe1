package com.welvavo

import com.google.gson.reflect.TypeToken

/** Legacy gson list type, defined outside [CylinderStorage]. */
internal class LegacyCylinderListType : TypeToken<List<Cylinder>>()
