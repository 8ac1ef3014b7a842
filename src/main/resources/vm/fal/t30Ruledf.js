// Rule definition page (f=FAL.0710)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "t30Ruledf",
 rele_type: [#foreach($e in $rele_type){key: #jsStr($e.key), value: #jsStr($e.value)}#if($foreach.hasNext), #end#end],
 reporttable: [#foreach($r in $reporttable){REPORT_KEY: #jsStr($r.REPORT_KEY), REPORT_NAME: #jsStr($r.REPORT_NAME), SS_ID: #jsStr($r.SS_ID)}#if($foreach.hasNext), #end#end],
 subSys: [#foreach($s in $subSys){SS_ID: #jsStr($s.SS_ID), SS_NAME: #jsStr($s.SS_NAME)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
