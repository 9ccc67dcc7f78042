// nxt.js: nothing this program needs
