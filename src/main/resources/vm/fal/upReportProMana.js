// Organ re-report flow page (f=FAL.0608)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "upReportProMana",
 subSys: [#foreach($s in $subSys){SS_ID: #jsStr($s.SS_ID), SS_NAME: #jsStr($s.SS_NAME)}#if($foreach.hasNext), #end#end],
 submitOrgan: [#foreach($o in $submitOrgan){organkey: #jsStr($o.organkey), objcode: #jsStr($o.objcode), objcode_name: #jsStr($o.objcode_name)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
