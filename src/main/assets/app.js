// Script side of the bridge: every call to native code is prompt(id, cmd), where id is "#" for
// the app or an object's "#N", and cmd is the method name, then each argument preceded by "\f".
var _map = {};

// Runs code given by native events in the global scope.
function _Run(code) { return (0, eval)(code); }

// A function argument is sent as code that calls it (native events append "(...)"), an object as its id.
var _cbs = [];
function _Arg(a) {
	if (typeof a == "function") {
		if (_cbs.indexOf(a) < 0) _cbs.push(a);
		return "_cbs[" + _cbs.indexOf(a) + "]";
	}
	return a && a._id ? a._id : a;
}

// The script object of an id: any method name is sent through prompt; an answer that is an id
// becomes a script object too, and one of "\f" and a number or boolean becomes that value.
function _Obj(id) {
	if (_map[id]) return _map[id];
	return _map[id] = new Proxy({ _id: id }, { get: function(target, name) {
		if (name in target || typeof name != "string") return target[name];
		return function() {
			var cmd = name;
			for (var i = 0; i < arguments.length; i++) {
				cmd += "\f" + _Arg(arguments[i]);
			}
			var ret = prompt(id, cmd);
			if (typeof ret == "string" && ret.charAt(0) == "\f") {
				ret = ret.substr(1);
				return (ret == "true" || ret == "false") ? ret == "true" : Number(ret);
			}
			return (typeof ret == "string" && /^#\d+$/.test(ret)) ? _Obj(ret) : ret;
		};
	}});
}

var app = _Obj("#");
