{"nodes": ${nodes?c}}
