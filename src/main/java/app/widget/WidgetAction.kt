/*
 * Names the actions a widget intent can carry. setAction writes the constant's name, so renaming a
 * constant changes the action string.
 */
package app.widget

/**
 * The widget's broadcast actions. An intent carries the constant's name as its action.
 */
enum class WidgetAction {
    REFRESH_ACTION,
    BACK_ACTION,
    DONE_ACTION,
    EDIT_ACTION,
    STAR_ACTION,
    COMMENT_ACTION,
    LIST_CLICK,
    ADD_TASK,
}
