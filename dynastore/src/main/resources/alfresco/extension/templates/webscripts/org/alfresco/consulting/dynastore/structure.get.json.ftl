<#macro stores map>{<#list map?keys as id>"${id?json_string}": <@stores map[id]/><#sep>, </#list>}</#macro>
<@stores structure/>
