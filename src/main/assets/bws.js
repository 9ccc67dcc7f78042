// bws.js: nothing this program needs
