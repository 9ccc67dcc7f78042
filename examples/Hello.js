// An example app: mvn -B test -Dtest=StartApp -Dapp.file=$PWD/examples/Hello.js [-Dapp.options=headless]
function OnCreate(firstRun, developer)
{
	alert("Hello from a script app");
}
