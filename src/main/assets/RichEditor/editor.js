/*
 * Editor page script. The app calls the RE functions through javascript: URLs; the page reports
 * back through the "RichEditor" interface: textChanged(html) after an edit and
 * stateChanged("BOLD,ITALIC") when the decoration at the caret changes.
 */
var RE = {};

RE.editor = document.getElementById('editor');
RE.range = null;
RE.lastHtml = '';
RE.lastState = null;

/* Reports the HTML when it differs from what the app last saw. */
RE.changed = function () {
    if (RE.editor.innerHTML === '<br>') {
        RE.editor.innerHTML = '';
    }
    var html = RE.editor.innerHTML;
    if (html !== RE.lastHtml) {
        RE.lastHtml = html;
        RichEditor.textChanged(html);
    }
};

RE.stateChanged = function () {
    var types = [];
    if (document.queryCommandState('bold')) {
        types.push('BOLD');
    }
    if (document.queryCommandState('italic')) {
        types.push('ITALIC');
    }
    var state = types.join(',');
    if (state !== RE.lastState) {
        RE.lastState = state;
        RichEditor.stateChanged(state);
    }
};

/* Remembers the caret inside the editor, so inserts still land there after the page lost focus. */
RE.saveRange = function () {
    var selection = window.getSelection();
    if (selection.rangeCount > 0 && RE.editor.contains(selection.getRangeAt(0).commonAncestorContainer)) {
        RE.range = selection.getRangeAt(0).cloneRange();
    }
};

RE.setHtml = function (html) {
    RE.editor.innerHTML = html;
    RE.lastHtml = RE.editor.innerHTML;
    RE.range = null;
};

RE.setPlaceholder = function (text) {
    RE.editor.setAttribute('placeholder', text);
};

RE.setFontSize = function (px) {
    RE.editor.style.fontSize = px + 'px';
};

RE.setAlignLeft = function () {
    RE.editor.style.textAlign = 'left';
};

/* Focuses the editor with the caret where it was last, or at the end. */
RE.focus = function () {
    RE.editor.focus();
    if (RE.range === null) {
        RE.range = document.createRange();
        RE.range.selectNodeContents(RE.editor);
        RE.range.collapse(false);
    }
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(RE.range);
};

RE.setBold = function () {
    RE.focus();
    document.execCommand('bold', false, null);
    RE.stateChanged();
    RE.changed();
};

RE.setItalic = function () {
    RE.focus();
    document.execCommand('italic', false, null);
    RE.stateChanged();
    RE.changed();
};

RE.insertHtml = function (html) {
    RE.focus();
    document.execCommand('insertHTML', false, html);
    RE.saveRange();
    RE.changed();
};

RE.editor.addEventListener('input', function () {
    RE.changed();
});

document.addEventListener('selectionchange', function () {
    RE.saveRange();
    RE.stateChanged();
});
