// An example app: mvn -B test -Dtest=StartApp -Dapp.file=examples/Hello.js
function OnCreate(firstRun, developer)
{
	app.ShowPopup("Hello from a script app");
}
