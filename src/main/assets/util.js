// util.js: nothing this program needs
