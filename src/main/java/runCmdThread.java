import java.io.BufferedReader;
import java.io.InputStreamReader;

public class runCmdThread extends Thread
{
	private runCmd caller;
	private String file;
	private String myCmd;


	public runCmdThread(runCmd caller, String cmd, String file)
	{
		this.caller   = caller;
		this.file     = file;
		this.myCmd	  = cmd;
	}

	@Override
	public void run()
	{
		Process proc  							= null;
		java.io.BufferedReader procIn 	= null;
		StringBuffer response 					= null;
		String resp 								= "";
		String runCmdCmd   =  "cmd /c "+myCmd+" ";

		try
		{
			// create a process and execute the cmd here
			Runtime run = Runtime.getRuntime();
			proc = run.exec(runCmdCmd + file);

			System.out.print("."); // just display progress

			// read the error stream alongside the output, so a full error pipe cannot block the command
			java.util.concurrent.FutureTask<byte[]> procErrorText = new java.util.concurrent.FutureTask<byte[]>(proc.getErrorStream()::readAllBytes);
			new Thread(procErrorText).start();

			// get the outputs and save it in a variable
			procIn = new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream()));
			response = new StringBuffer();
			while (true)
			{
				resp = procIn.readLine();
				if (resp == null) break;
				response.append(resp + "\r\n");
			}

			// check the error stream
			java.io.BufferedReader procError = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(procErrorText.get())));
			while (true)
			{
				resp = procError.readLine();
				if (resp == null) break;
				response.append(resp + "\r\n");
			}
		}
		catch (Exception e)
		{
			System.out.println("error: " + e.getLocalizedMessage());
			e.printStackTrace();
			// something happenned with the system process  itself...
			caller.updateStatus(file, "Error: " + e.toString());
			return;
		}
		finally
		{
			if (proc != null) proc.destroy();
		}
		// output has been processed, remove file from file table
		// if there was an error, it will be saved in the error table
		caller.updateStatus(file, response.toString());
	}
}
