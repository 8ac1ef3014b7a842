// Task template page (f=*.0501, showInstance false) and task instance page (f=*.0502, showInstance true)
#macro(jsStr $v)#if($v)"$v.toString().replaceAll('\\', '\\\\').replaceAll('"', '\\"').replaceAll('\r', '\\r').replaceAll('\n', '\\n').replaceAll('</', '<\\/')"#{else}null#end#end
var page = {
 page: "fal_taskConf",
 showInstance: $showInstance,
 freqList: $freqList.replace('</', '<\/'),
 flowIdList: $flowIdList.replace('</', '<\/'),
 fal_taskConf_create: #jsStr($fal_taskConf_create)
};
(document.body || document.documentElement).appendChild(document.createElement("pre")).textContent = JSON.stringify(page, null, 1);
