/*
 * Text selection for the pages of SelectbleWebView, which hears from it through the
 * "TextSelection" interface.
 */
var android = window.android || {};

android.selection = {
    /* Tells the app whether any text is selected. */
    hasSelecting: function () {
        var sel = window.getSelection();
        TextSelection.hasSelecting(sel.rangeCount > 0 && !sel.isCollapsed);
    },

    /* Hands the selected text and its bounds (JSON, document CSS pixels) to the app. */
    reportSelection: function () {
        var sel = window.getSelection();
        if (sel.rangeCount === 0 || sel.isCollapsed) {
            return;
        }
        var rect = sel.getRangeAt(0).getBoundingClientRect();
        TextSelection.selectionChanged(JSON.stringify({
            left: rect.left + window.scrollX,
            top: rect.top + window.scrollY,
            right: rect.right + window.scrollX,
            bottom: rect.bottom + window.scrollY
        }), sel.toString());
    },

    clearSelection: function () {
        window.getSelection().removeAllRanges();
    }
};
