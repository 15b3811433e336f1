package holders

import addressform.AddressSnapshot

/** Keeps the address last shown by the picker, the one a confirm saves. */
class AddressHolder {
    var address: AddressSnapshot? = null
}
