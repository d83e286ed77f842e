{"jobId": "${jobId?json_string}", "triggerId": "${triggerId?json_string}", "jobStartDate": "${jobStartDate?datetime?iso_utc}"}
