// tabs.js: nothing this program needs
