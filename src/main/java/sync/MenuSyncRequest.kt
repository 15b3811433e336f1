package sync

/** What a menu sync stores: the server's menu, the item store it goes to, the ids now in the cart. */
class MenuSyncRequest(val response: Any, val itemsHolder: Any, val cartIds: Any)
