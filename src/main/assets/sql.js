// sql.js: nothing this program needs
