@echo off
rem Starts one command line tool: bin\cs-cmd ToolClass [tool arguments], the Windows form of bin/cs-cmd.
rem A bare class name is looked up in com.a9.cloudsearch.tools (API 2011), else in com.a9.cloudsearchv2.tools
rem (API 2013); a qualified name is taken as given. The tool runs under the CSCLTool of its own package, with the
rem jars in %CS_HOME%\lib on the class path and %JAVA_OPTS% passed to java.
setlocal
if not defined CS_HOME for %%i in ("%~dp0..") do set "CS_HOME=%%~fi"
if "%~1" == "" (
    echo Usage: cs-cmd ^<ToolClass^> [arguments] 1>&2
    exit /b 1
)
set "TOOL=%~1"
rem the arguments after the tool's name, with the space before them
set ARGS=%*
call set ARGS=%%ARGS:*%1=%%
set "CLASS=%TOOL%"
if not "%TOOL:.=%" == "%TOOL%" goto START
set "CLASS=com.a9.cloudsearch.tools.%TOOL%"
findstr /m /l /c:"com/a9/cloudsearch/tools/%TOOL%.class" "%CS_HOME%\lib\cs-clt.jar" >nul 2>&1 || set "CLASS=com.a9.cloudsearchv2.tools.%TOOL%"
:START
rem the tool's package: the class name up to its last dot, which for takes as the start of a file extension
for %%i in ("%CLASS%") do set "PACKAGE=%%~ni"
java %JAVA_OPTS% -cp "%CS_HOME%\lib\*" %PACKAGE%.CSCLTool %CLASS%%ARGS%
