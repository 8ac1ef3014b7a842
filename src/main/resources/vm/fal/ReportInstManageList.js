// Report organ management page (f=FAL.0607); the controller passes an empty model
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "ReportInstManageList"
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
