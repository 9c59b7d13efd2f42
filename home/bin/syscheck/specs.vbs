' Machine specification script run by com.me.devicemanagement.onpremise.server.syscheck.VBScriptExecutor
' as "cscript //NoLogo specs.vbs [METRIC]". Each metric prints one line NAME__value (PROCESSOR, CORE,
' THREAD, VM, RAM, HOST, MODEL, DRIVE, NIC). On this machine cscript is the stand-in in stubs/bin,
' which answers this script from /proc, /sys and the file system.
