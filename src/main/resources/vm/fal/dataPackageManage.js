// Data package management page (f=*.0304)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "dataPackageManage",
 ssId: #jsStr($ssId),
 sendStat: [#foreach($e in $sendStat){key: #jsStr($e.key), value: #jsStr($e.value)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
