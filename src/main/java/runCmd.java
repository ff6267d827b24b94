/*
 * Runs one external command per file listed in an input file, with at most maxThreads commands in
 * flight. It then prints the files whose output looked like an error, plus the elapsed time. The
 * constructor does everything in order: createFileTable fills the queue, startThreads launches
 * runCmdThread workers, and checkThreadStatus polls once a second until queue and in-process table
 * are both empty. Workers report back through the synchronized updateStatus, which removes a file
 * from inProcessTable and, when hasErrors matches, records it in errorTable.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class runCmd
{
	/**
	 * Default worker cap, replaced only by a positive count passed to the constructor.
	 */
	private int maxThreads = 10;
	private int availThreads;
	private Hashtable errorTable;
	private Hashtable inProcessTable;
	private Vector    fileTable;
	private boolean             finished = false;

	public runCmd(String inputfile, String cmd, int cmdThreads)
	{
		Date startTime = new Date();
		if (cmdThreads > 0) maxThreads  = cmdThreads;
		System.out.print("\r\nStarting runCmd with " + maxThreads + " threads...\r\n");
		createFileTable(inputfile);
		startThreads(cmd);
		checkThreadStatus(cmd);
		// all threads are done; report any errors
		Date endTime = new Date();
		long elapsed = endTime.getTime() - startTime.getTime();
		displayErrors();
		System.out.print("\r\nElapsed time: " + getTime(elapsed) + "\r\n");
	}

   public runCmd(String inputfile, String cmd)
   {
      this(inputfile, cmd, 0);
   }
	// create the file table
	private void createFileTable(String input)
	{
		try
		{	// create the hashtable
			// All three tables are created before the input is opened, so an unreadable file
			// leaves them empty and the run finishes with nothing to do.
			inProcessTable = new Hashtable(maxThreads);
			fileTable      = new Vector();
			errorTable     = new Hashtable();
			BufferedReader fileIn  = new BufferedReader(new FileReader(input));
			String line;
			while (true)
			{
				line = fileIn.readLine();
				if (line == null ) break;
				line = line.trim();
				StringTokenizer st = new StringTokenizer(line);
				if (st.hasMoreTokens())
				{
					// Only the first whitespace-separated token of each line is queued; blank
					// lines yield no token and are skipped.
					String nextFile = st.nextToken();
					fileTable.add(nextFile);
				}
			}
			fileIn.close();
		}
		catch (Exception e)
		{
			System.out.println("Error: Could not read input file " + input + ": " + e);
		}
	}

	// start threads
	private void startThreads(String cmd)
	{
		int numFiles       = fileTable.size();
		if (numFiles > 0)
		{
			int numThreads = inProcessTable.size();
			int threadsToStart = 0;
			// Starts as many workers as there are free slots, capped by the files left. With
			// maxThreads 10, none running and 25 queued, 10 start; with 8 running and 2 queued,
			// the last branch starts 2.
			if (numFiles > maxThreads - numThreads)
			{
				threadsToStart = maxThreads - numThreads;
			}
			else if (numFiles > numThreads)
			{
				// start remaing files threads
				threadsToStart = numFiles - numThreads;
			}
			else
			{
				threadsToStart = numFiles;
			}

			for (int x=0;  x < threadsToStart; x++)
			{
				// remove a file
				String nxtFile = (String)fileTable.remove(0);
				// create a new thread
				runCmdThread runCmdThread = new runCmdThread(this, cmd, nxtFile);
				// The file is marked in progress before its thread starts because updateStatus
				// ignores unknown files. If a fast worker reported first, its entry would be added
				// afterwards and never removed, keeping the poll loop running.
				inProcessTable.put(nxtFile, "starting");
				runCmdThread.start();
			}
		}
	}

	// check thread status
	private void checkThreadStatus(String cmd)
	{
		// Completion is detected only here, by polling, up to about a second after the last worker
		// reports.
		while (!finished)
		{
			// see if any threads have finished
			if (!fileTable.isEmpty())
			{
				if (threadAvailable()) startThreads(cmd);
				else
				{
					// sleep for a second
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e){;}
				}
			}
			else
			{
				// sleep for a second
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e){;}
			}
			// if no more files to process and not more processing
			// we're done ....
			if (fileTable.isEmpty() && inProcessTable.isEmpty()) finished = true;
		}
	}

	public void displayErrors()
	{
		if(errorTable.size() > 0)
		{
			System.out.print("\r\n\r\n" + errorTable.size() + " entries with errors\r\n");
			System.out.print("Entries with Error:\r\n\r\n");
			// display all keys and values
			Enumeration e = errorTable.keys();
			while (e.hasMoreElements())
			{
				String nxtElement = (String)e.nextElement();
				System.out.print("   " + nxtElement  + " - ");
				// hasErrors stores only responses containing a marker, so there is always a first
				// token; continuation lines are indented beneath it.
				StringTokenizer st = new StringTokenizer((String)errorTable.get(nxtElement), "\r\n");
				System.out.print(st.nextToken().trim() + "\r\n");
				while (st.hasMoreTokens())
				{
					System.out.print("              " + st.nextToken().trim() + "\r\n");
				}
				System.out.print("\r\n");
			}
		}
		else System.out.print("\r\nFinished processing.\r\n");
	}

	// update status
	synchronized public void updateStatus(String file, String response)
	{
		// Reports for files not in progress are dropped, so a second report for the same file
		// changes nothing.
		if(inProcessTable.containsKey(file))
		{
			if (hasErrors(response))
			{
				errorTable.put(file, response);
			}
			inProcessTable.remove(file);
		}
	}

	/**
	 * Case-sensitive substring test; a "Warning:" line also counts, so such files are listed as
	 * errors.
	 */
	private boolean hasErrors(String response)
	{
		// if contains ERROR <ERR> <CRIT> Error: Warning: return true
		if ((response.indexOf("ERROR") != -1)
			|| (response.indexOf("<ERR>") != -1)
			|| (response.indexOf("<CRIT>") != -1)
			|| (response.indexOf("Error:") != -1)
			|| (response.indexOf("Warning:") != -1))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean threadAvailable()
	{
		if (inProcessTable.size() < maxThreads) return true;
		else return false;
	}

	private String getTime(long millis)
   {
      int onesec = 1000;
      int secsPerMin = 60;
      int minsPerHour = 60;
      int hrsPerDay = 24;
      int hour = 0;
      int min = 0;
      int sec = 0;

      // drop the milliseconds
      long remaining = millis - (int)(millis % onesec);
      // Example: 3,725,400 ms drops to 3725 s, giving 5 secs; 62 minutes gives 2 mins; the 60
      // minutes left give 1 hrs. Each early return fires when no larger unit remains.
      if (remaining == 0)
      {
         return hour + " hrs " + min + " mins " + sec + " secs ";
      }

      long totalSecs = remaining / onesec;
      sec = (int)(totalSecs % secsPerMin);
      remaining = totalSecs - sec;
      if (remaining == 0)
      {
         return hour + " hrs " + min + " mins " + sec + " secs ";
      }

      long totalMins = remaining / secsPerMin;
      min = (int)(totalMins % minsPerHour);
      remaining = totalMins - min;
      if (remaining == 0)
      {
         return hour + " hrs " + min + " mins " + sec + " secs ";
      }

      // hours wrap around after a day
      hour = (int)(remaining / minsPerHour % hrsPerDay);
      return hour + " hrs " + min + " mins " + sec + " secs ";
   }

	/**
	* Main
	*/
	public static void main(String[] args)
	{
		// check arguments
		if (args.length < 2)
		{
			System.out.println("Usage: java runCmd inputfile cmdToRun [noOfThreads]");
			System.out.println("\t\t where inputfile is the listing of the files to compile.");
         System.out.println("\t\t Optional: noOfThreads is the number of threads to use");
			return;
		}
		// check if file exists
		if (( new File(args[0])).exists())
		{
         if (args.length == 3)
         {
            try
            {
               // A zero or negative count parses but keeps the default of 10; with more than three
               // arguments the count is ignored.
               int threadsPassed = Integer.parseInt(args[2]);
               new runCmd(args[0],args[1], threadsPassed);
            }
            catch (NumberFormatException e)
            {
               System.out.println("Error: " + args[2] + " is an invalid number. Using default");
               new runCmd(args[0],args[1]);
            }
         }
         else
         {
            new runCmd(args[0],args[1]);
         }
		}
		else
		{
			System.out.println("\nError: Could not find input file " + args[0]);
		   return;
		}
	}
}
