import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;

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
		BufferedReader procIn 	= null;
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
			FutureTask<byte[]> procErrorText = new FutureTask<byte[]>(proc.getErrorStream()::readAllBytes);
			new Thread(procErrorText).start();

			// get the outputs and save it in a variable
			procIn = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			response = new StringBuffer();
			while (true)
			{
				resp = procIn.readLine();
				if (resp == null) break;
				response.append(resp + "\r\n");
			}

			// check the error stream
			BufferedReader procError = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(procErrorText.get())));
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
