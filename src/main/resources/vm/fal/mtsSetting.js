// Cross-system data exchange (MTS) settings page (f=FAL.0601)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "mtsSetting",
 subSys: [#foreach($s in $subSys){SS_ID: #jsStr($s.SS_ID), SS_NAME: #jsStr($s.SS_NAME)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
