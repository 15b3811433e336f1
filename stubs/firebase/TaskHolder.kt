// Stand-in for firebase-common's delegating executor task (renamed internal): the future its callable completes.
package tasks

class TaskHolder(@JvmField val future: Any)
