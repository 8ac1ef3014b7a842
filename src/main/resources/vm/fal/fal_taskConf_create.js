// Task template page (f=*.0501): create-dialog script, rendered with no model; fal_taskConf.js shows its text as "fal_taskConf_create"
var taskConfCreate = { dialog: "create" };
