// Data fill/check/review/audit/statistic/top-authority edit pages (f=FAL.0201/0202/0203/0204/0207/0208); dataCheckNotPassResult is script, inserted as-is
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "falDataOperateTmp",
 title: #jsStr($title),
 isUpAudit: #jsStr($isUpAudit),
 isHighAuth: #jsStr($isHighAuth),
 nodeId: #jsStr($nodeId),
 red: #jsStr($red),
 batchCheck: $batchCheck,
 submit: $submit,
 forceSubmit: $forceSubmit,
 allCheck: $allCheck,
 review: $review,
 audit: $audit,
 back: $back,
 sendStat: #jsStr($sendStat),
 action: #jsStr($action),
 orderReport: #jsStr($orderReport),
 isFourEyes: #jsStr($isFourEyes),
 allowForceSubmit: #jsStr($allowForceSubmit),
 reporttableList: [#foreach($r in $reporttableList){REPORT_KEY: #jsStr($r.REPORT_KEY), REPORT_NAME: #jsStr($r.REPORT_NAME)}#if($foreach.hasNext), #end#end],
 organList: [#foreach($o in $organList){ORG_ID: #jsStr($o.ORG_ID), INST_NAME: #jsStr($o.INST_NAME)}#if($foreach.hasNext), #end#end],
 dataDateList: [#foreach($d in $dataDateList){GB_DATA_DT: #jsStr($d.GB_DATA_DT)}#if($foreach.hasNext), #end#end],
 tabCreator: #jsStr($tabCreator),
 dataCheckNotPassResult: $dataCheckNotPassResult
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
