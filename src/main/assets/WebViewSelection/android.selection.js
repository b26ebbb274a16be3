/*
 * Text selection for the pages of SelectionWebView. TextSelectionSupport puts this script into
 * the page through a javascript: URL (so it uses block comments only and ends every statement
 * with a semicolon) and hears from it through the "TextSelection" interface. Positions given to
 * it are client CSS pixels; the bounds it reports are document CSS pixels.
 */
(function () {
    if (window.android && window.android.selection) {
        return;
    }

    function bounds(rect) {
        return JSON.stringify({
            left: rect.left + window.scrollX,
            top: rect.top + window.scrollY,
            right: rect.right + window.scrollX,
            bottom: rect.bottom + window.scrollY
        });
    }

    function report(reverse) {
        var sel = window.getSelection();
        if (sel.rangeCount === 0 || sel.isCollapsed) {
            return;
        }
        var rects = sel.getRangeAt(0).getClientRects();
        if (rects.length === 0) {
            return;
        }
        TextSelection.selectionChanged(sel.toString(), bounds(rects[0]), bounds(rects[rects.length - 1]), reverse);
    }

    /* Moves one end of the selection to the text at (x, y); the other end stays. */
    function moveEnd(x, y, start) {
        var caret = document.caretRangeFromPoint(x, y);
        var sel = window.getSelection();
        if (!caret || sel.rangeCount === 0) {
            return;
        }
        var other = sel.getRangeAt(0).cloneRange();
        other.collapse(!start);
        var before = caret.compareBoundaryPoints(Range.START_TO_START, other) < 0;
        var range = document.createRange();
        if (before) {
            range.setStart(caret.startContainer, caret.startOffset);
            range.setEnd(other.startContainer, other.startOffset);
        } else {
            range.setStart(other.startContainer, other.startOffset);
            range.setEnd(caret.startContainer, caret.startOffset);
        }
        if (range.collapsed) {
            return;
        }
        sel.removeAllRanges();
        sel.addRange(range);
        report(start ? !before : before);
    }

    var selection = {};

    /* Selects the word at (x, y) and starts the selection mode. */
    selection.longTouch = function (x, y) {
        var caret = document.caretRangeFromPoint(x, y);
        if (!caret) {
            return;
        }
        var sel = window.getSelection();
        sel.removeAllRanges();
        sel.addRange(caret);
        sel.modify('move', 'backward', 'word');
        sel.modify('extend', 'forward', 'word');
        if (sel.isCollapsed) {
            return;
        }
        TextSelection.setContentWidth(window.innerWidth);
        TextSelection.startSelectionMode();
        report(false);
    };

    selection.setStartPos = function (x, y) {
        moveEnd(x, y, true);
    };

    selection.setEndPos = function (x, y) {
        moveEnd(x, y, false);
    };

    selection.clearSelection = function () {
        window.getSelection().removeAllRanges();
    };

    window.android = window.android || {};
    window.android.selection = selection;
})();
