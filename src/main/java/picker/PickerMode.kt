package picker

import java.io.Serializable

/** What the address picker chooses: a delivery address or a pickup restaurant (extra PARAM_MODE). */
enum class PickerMode : Serializable { DELIVERY, PICKUP }
