// v8.js: what a browser gives a script and V8 lacks.

// Decodes Base64 text to a string of bytes, as a browser's atob does.
function atob(text) {
	var digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	var out = "", bits = 0, count = 0;
	for (var i = 0; i < text.length; i++) {
		var d = digits.indexOf(text.charAt(i));
		if (d < 0) continue;
		bits = (bits << 6) | d;
		count += 6;
		if (count >= 8) {
			count -= 8;
			out += String.fromCharCode((bits >> count) & 255);
			bits &= (1 << count) - 1;
		}
	}
	return out;
}
