// dlg.js: nothing this program needs
