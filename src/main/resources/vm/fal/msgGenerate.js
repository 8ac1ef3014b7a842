// Message generation page (f=*.0301)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "msgGenerate",
 ssId: #jsStr($ssId),
 orgList: [#foreach($o in $orgList){OBJCODE: #jsStr($o.OBJCODE), OBJCODE_NAME: #jsStr($o.OBJCODE_NAME), ORGANKEY: #jsStr($o.ORGANKEY)}#if($foreach.hasNext), #end#end]
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
