// The image shows the app's own screen only (no navigation bar): the Back, Home and Menu buttons
// are added under it.
document.write('<script src="script.js"></script>');
window.addEventListener("load", function () {
    ["back", "home", "menu"].forEach(function (b) {
        var btn = document.createElement("button");
        btn.textContent = b;
        btn.onclick = function () { sendEvent("button:" + b); };
        document.body.appendChild(btn);
    });
});
