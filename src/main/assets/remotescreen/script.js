// Sends the clicks and keys on the screen image to the device (/control), with the page's query
// string (PIN) handed on. The image shows the whole screen, navigation bar included.
function sendEvent(e) {
    var q = location.search ? location.search.substring(1) + "&" : "";
    var r = new XMLHttpRequest();
    r.open("POST", "control?" + q + "event=" + encodeURIComponent(e));
    r.send();
}
window.onload = function () {
    var img = document.getElementById("screen");
    img.onclick = function (e) {
        var s = img.naturalWidth / img.width;
        sendEvent("click:" + Math.round(e.offsetX * s) + "," + Math.round(e.offsetY * s));
    };
    document.onkeydown = function (e) {
        sendEvent("key:" + e.keyCode + "," + e.shiftKey + "," + e.ctrlKey + "," + e.altKey);
    };
    if (defaultAutoFit) img.style.height = "100vh";
};
