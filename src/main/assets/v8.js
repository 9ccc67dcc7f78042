// v8.js: nothing this program needs
