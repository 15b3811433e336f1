// Stand-in for an unknown library's obfuscated value X7.d_2 (MenuFunctionAdapter kind 1): the value passed on.
package X7

class d_2(@JvmField val value: Any?)
