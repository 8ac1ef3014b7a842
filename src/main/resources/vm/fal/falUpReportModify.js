// Reported data modification page (f=*.0209)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "falUpReportModify",
 ssId: #jsStr($ssId),
 reporttableList: [#foreach($r in $reporttableList){REPORT_KEY: #jsStr($r.REPORT_KEY), REPORT_NAME: #jsStr($r.REPORT_NAME)}#if($foreach.hasNext), #end#end],
 organList: [#foreach($o in $organList){ORG_ID: #jsStr($o.ORG_ID), INST_NAME: #jsStr($o.INST_NAME)}#if($foreach.hasNext), #end#end],
 dataDateList: [#foreach($d in $dataDateList){GB_DATA_DT: #jsStr($d.GB_DATA_DT)}#if($foreach.hasNext), #end#end],
 tabCreator: #jsStr($tabCreator)
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
