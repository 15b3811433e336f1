/*
 * The three screen states that carry no data, usable wherever a NotificationsViewState is
 * expected.
 */
package app.notifications

enum class NotificationsStates : NotificationsViewState { LOADING, EMPTY, UNAUTHORIZED }
