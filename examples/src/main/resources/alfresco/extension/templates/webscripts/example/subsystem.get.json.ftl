{"rootLocation": "${rootLocation?json_string}", "scriptRootLocation": "${scriptRootLocation?json_string}", "contentNodes": ${contentNodes?c}}
