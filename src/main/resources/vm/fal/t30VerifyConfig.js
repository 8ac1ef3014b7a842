// Verify configuration page (f=FAL.1501, view nojspDownload)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "t30VerifyConfig",
 rele_type: [#foreach($e in $rele_type){key: #jsStr($e.key), value: #jsStr($e.value)}#if($foreach.hasNext), #end#end],
 organList: [#foreach($o in $organList){ORG_ID: #jsStr($o.ORG_ID), INST_NAME: #jsStr($o.INST_NAME)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
