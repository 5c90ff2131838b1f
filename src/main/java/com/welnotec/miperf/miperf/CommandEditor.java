/*
 * Provides an activity for editing a history of iperf and iperf3 command lines. Each line is
 * parsed with Apache Commons CLI against one of two option sets and rebuilt in a fixed option
 * order. The parse also sets three switches and several cached values, and the button dialogs
 * start from those values. Buttons clone, delete, edit or run the selected entry, and after each
 * edit the top entry is selected and normalized again so the switches and cached values follow it.
 * The history is kept in SharedPreferences as the list's string form: it is loaded in onCreate and
 * written back in onPause. Run hands the selected line back through the launching intent.
 */
package com.welnotec.miperf.miperf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CommandEditor extends AppCompatActivity {

	/**
	 * One static parser serves every instance and every normalizeCommand call.
	 */
	static CommandLineParser optionParser;
	/**
	 * Option set chosen in normalizeCommand for lines that start with iperf but not iperf3. An
	 * option declared with true takes the following token as its value; the others are bare flags.
	 */
	static Options clientOptions;
	/**
	 * Option set chosen for lines starting with iperf3. Entries with a null short name are
	 * long-only options, which normalizeCommand writes back with a -- prefix.
	 */
	static Options serverOptions;
	static {
		//parser
		optionParser = new DefaultParser();

		//options
		clientOptions = new Options();
		//general
		clientOptions.addOption("f", "format", true, "format to report: Kbits, Mbits, KBytes, MBytes");
		clientOptions.addOption("i", "interval", true, "seconds between periodic bandwidth reports");
		clientOptions.addOption("l", "len", true, "length of buffer to read or write (default 8 KB)");
		clientOptions.addOption("m", "print_mss", false, "print TCP maximum segment size (MTU - TCP/IP header)");
		clientOptions.addOption("o", "output", true, "print TCP maximum segment size (MTU - TCP/IP header)");		
		clientOptions.addOption("p", "port", true, "server port to listen on/connect to");
		clientOptions.addOption("u", "udp", false, "use UDP rather than TCP");
		clientOptions.addOption("w", "window", true, "TCP window size (socket buffer size)");
		clientOptions.addOption("B", "bind", true, "bind to <host>, an interface or multicast address");
		clientOptions.addOption("C", "compatibility", false, "for use with older versions does not sent extra msgs");
		clientOptions.addOption("M", "mss", true, "set TCP maximum segment size (MTU - 40 bytes)");
		clientOptions.addOption("N", "nodelay", false, "set TCP no delay, disabling Nagle's Algorithm");
		clientOptions.addOption("V", "IPv6Version", false, "Set the domain to IPv6");
		//server
		clientOptions.addOption("s", "server", false, "run in server mode");
		clientOptions.addOption("U", "single_udp", false, "run in single threaded UDP mode");
		clientOptions.addOption("D", "daemon", false, "run the server as a daemon");
		//client
		clientOptions.addOption("b", "bandwidth", true, "for UDP, bandwidth to send at in bits/sec");
		clientOptions.addOption("c", "client", true, "run in client mode, connecting to <host>");
		clientOptions.addOption("d", "dualtest", false, "Do a bidirectional test simultaneously");
		clientOptions.addOption("n", "num", true, "number of bytes to transmit (instead of -t)");
		clientOptions.addOption("r", "tradeoff", false, "Do a bidirectional test individually");
		clientOptions.addOption("t", "time", true, "time in seconds to transmit for (default 10 secs)");
		clientOptions.addOption("F", "fileinput", true, "input the data to be transmitted from a file");
		clientOptions.addOption("I", "stdin", false, "input the data to be transmitted from stdin");
		clientOptions.addOption("L", "listenport", true, "port to receive bidirectional tests back on");
		clientOptions.addOption("P", "parallel", true, "number of parallel client threads to run");
		clientOptions.addOption("T", "ttl", true, "time-to-live, for multicast (default 1)");
		clientOptions.addOption("Z", "linux-congestion", true, "set TCP congestion control algorithm (Linux only)");
		//report
		clientOptions.addOption("x", "reportexclude", true, "exclude C(connection) D(data) M(multicast) S(settings) V(server) reports");
		clientOptions.addOption("y", "reportstyle", false, "report as a Comma-Separated Values");
		//miscellaneous
		clientOptions.addOption("h", "help", false, "show help message");
		clientOptions.addOption("v", "version", false, "show version info");
		
		//iperf3 options
		serverOptions = new Options();
		//client/server
		serverOptions.addOption("p", "port", true, "server port to listen on/connect to");
		serverOptions.addOption("f", "format", true, "format to report: Kbits, Mbits, KBytes, MBytes");
		serverOptions.addOption("i", "interval", true, "seconds between periodic bandwidth reports");
		serverOptions.addOption("F", "file", true, "xmit/recv the specified file");
		serverOptions.addOption("B", "bind", true, "bind to <host>, an interface or multicast address");
		serverOptions.addOption("V", "verbose", false, "more detailed output");
		serverOptions.addOption("J", "json", false, "output in JSON format");
		serverOptions.addOption(null, "logfile", true, "send output to a log file");
		serverOptions.addOption("d", "debug", false, "emit debugging output");
		
		//general
		serverOptions.addOption("v", "version", false, "show version info");
		serverOptions.addOption("h", "help", false, "show help message");
		
		//server
		serverOptions.addOption("s", "server", false, "run in server mode");
		serverOptions.addOption("D", "daemon", false, "run the server as a daemon");
		serverOptions.addOption("I", "pidfile", true, "write PID file");
		serverOptions.addOption("1", "one-off", false, "handle one client connection then exit");
		
		//client
		serverOptions.addOption("c", "client", true, "run in client mode, connecting to <host>");
		serverOptions.addOption("u", "udp", false, "use UDP rather than TCP");
		serverOptions.addOption("b", "bandwidth", true, "for UDP, bandwidth to send at in bits/sec");
		serverOptions.addOption("t", "time", true, "time in seconds to transmit for (default 10 secs)");
		serverOptions.addOption("n", "bytes", true, "number of bytes to transmit (instead of -t)");
		serverOptions.addOption("k", "blockcount", true, "number of blocks (packets) to transmit (instead of -t or -n)");
		serverOptions.addOption("l", "len", true, "length of buffer to read or write (default 8 KB)");
		serverOptions.addOption(null, "cport", true, "bind to a specific client port (TCP and UDP, default: ephemeral port)");
		serverOptions.addOption("P", "parallel", true, "number of parallel client threads to run");
		serverOptions.addOption("R", "reverse", false, "run in reverse mode (server sends, client receives)");
		serverOptions.addOption("w", "window", true, "TCP window size (socket buffer size)");
		serverOptions.addOption("C", "congestion", true, "set TCP congestion control algorithm");
		serverOptions.addOption("M", "set-mss", true, "set TCP maximum segment size (MTU - 40 bytes)");
		serverOptions.addOption("N", "no-delay", false, "set TCP no delay, disabling Nagle's Algorithm");
		serverOptions.addOption("4", "version4", false, "only use IPv4");
		serverOptions.addOption("6", "version6", false, "only use IPv6");
		serverOptions.addOption("S", "tos", true, "set the IP 'type of service'");
		serverOptions.addOption("L", "flowlabel", true, "set the IPv6 flow label");
		serverOptions.addOption("Z", "zerocopy", false, "use a 'zero copy' method of sending data");
		serverOptions.addOption("O", "omit", true, "omit the first n seconds");
		
		//miscellaneous
		serverOptions.addOption("T", "title", true, "prefix every output line with this string");
		serverOptions.addOption(null, "get-server-output", false, "get results from server");
		serverOptions.addOption(null, "udp-counters-64bit", false, "use 64 bit counters in UDP test packets");
	}
	
	//variables
	SharedPreferences prefs;
	/**
	 * One editor is kept for the activity's lifetime and reused by loadDefaultCommands and
	 * onPause; each commit writes SavedCommands synchronously.
	 */
	SharedPreferences.Editor prefsEditor;

	//UI elements
	ListView historyList;
	/**
	 * Index into history of the checked entry; the buttons read and edit history at this position,
	 * and the insert, clone and delete paths reset it to 0.
	 */
	int selectedIndex;
	ArrayAdapter historyAdapter;
	/**
	 * Raised while normalizeCommand sets the switches from a parsed line, and lowered once they
	 * are set or a parse error is caught.
	 */
	boolean syncingSwitches;
	/**
	 * Set by normalizeCommand opposite to -s: unchecked when -s stays in the line, checked
	 * otherwise.
	 */
	Switch serverSwitch;
	/**
	 * Checked exactly when -u stays in the normalized line.
	 */
	Switch udpSwitch;
	/**
	 * Checked when the line starts with iperf3, unchecked when it starts with plain iperf.
	 */
	Switch iperf3Switch;
	
	/**
	 * Command lines shown in the list, with index 0 at the top; the adapter wraps this same list,
	 * so every change must be followed by notifyDataSetChanged.
	 */
	LinkedList<String> history = new LinkedList<String>();
	/**
	 * Last -c value, cleared by normalizeCommand when a line has no -c, and used as the starting
	 * text of the host dialog.
	 */
	String host = "";
	
	/**
	 * Last -b value. Unlike host, it is not cleared when a line lacks -b, so the rate dialog still
	 * shows the previous value.
	 */
	String bandwidth = "";
	
	/**
	 * Last -t value; the interval and streams fields below follow the same rule as bandwidth,
	 * surviving lines without their option and seeding the numeric dialogs.
	 */
	String duration = "";
	String interval = "";
	String streams = "";
	/**
	 * Every option and argument other than s, u, c, b, t, i and P from the last normalized line.
	 * It is null after a parse error or a cancelled Advanced dialog, which makes the next Advanced
	 * dialog edit the whole command line instead.
	 */
	String advancedParams = null;
	
	/**
	 * Returns cmd rebuilt as its prefix, then -s, -u, -c, -b, -t, -i and -P in that order, then
	 * all other options and leftover arguments, and sets the switches and cached fields on the
	 * way. A *_SET trigger forces its option in with the cached value, *_ON forces -s or -u, and
	 * *_REMOVED or *_OFF drops the option. For example iperf3 -i 1 -u -c h comes back as iperf3 -u
	 * -c h -i 1. Returns null if neither prefix matches or parsing fails.
	 */
	final String normalizeCommand(String cmd, int triggeredBy) {
		//flag that the switches are being updated here
		syncingSwitches = true;
		StringBuilder normalizedCommand = new StringBuilder();
		String command;
		
		try {
			//version handling
			Options availableOptions;
			String tokens;
			boolean isIperfVersion3;
			// iperf3 is tested first because every iperf3 line also starts with iperf; the prefix
			// picks both the option set and the iperf3 switch state.
			if (cmd.startsWith("iperf3")) {
				availableOptions = serverOptions;
				tokens = cmd.substring("iperf3".length());
				iperf3Switch.setChecked(true);
				isIperfVersion3 = true;
			} else if (cmd.startsWith("iperf")) {
				availableOptions = clientOptions;
				tokens = cmd.substring("iperf".length());
				iperf3Switch.setChecked(false);
				isIperfVersion3 = false;
			} else {
				return null;
			}
			
			//split cmd
			String [] tokensArray = tokens.split(" ");
			// A token unknown to the chosen set, or a missing value for an option that needs one,
			// throws ParseException and ends in the alert below.
			CommandLine parsed = optionParser.parse(availableOptions, tokensArray);
			
			// Walks the parsed options in command-line order; only the advanced-parameter loop
			// consumes it.
			Iterator<Option> optionIter = parsed.iterator();
			
			String currentOption;
			// -s is kept when parsed or forced by SERVER_ON, except when SERVER_OFF asks to drop
			// it.
			if (parsed.hasOption("s") || CommandFlags.SERVER_ON==triggeredBy) {
				if (CommandFlags.SERVER_OFF==triggeredBy) {
					serverSwitch.setChecked(true);
				}
				else {
					currentOption = "-s ";
					normalizedCommand.append(currentOption);
					serverSwitch.setChecked(false);
				}
			}
			else {
				serverSwitch.setChecked(true);
			}

			// The same rule applies to -u with UDP_ON and UDP_OFF, and the switch mirrors whether
			// -u was kept.
			if (parsed.hasOption("u") || CommandFlags.UDP_ON==triggeredBy) {
				if (CommandFlags.UDP_OFF==triggeredBy) {
					udpSwitch.setChecked(false);
				}
				else {
					currentOption = "-u ";
					normalizedCommand.append(currentOption);
					udpSwitch.setChecked(true);
				}
			}
			else {
				udpSwitch.setChecked(false);
			}
			
			// The switches are settled here; the host and value handling below changes none of
			// them.
			syncingSwitches = false;
			
			//host handling
			if (parsed.hasOption("c") || CommandFlags.HOST_SET==triggeredBy) {
				// With HOST_SET the cached host is used as is; otherwise it is read from -c, with
				// localhost as the fallback when no value is present. HOST_REMOVED skips
				// appending, which drops -c from the line while the cached host still holds the
				// parsed value.
				if (CommandFlags.HOST_SET!=triggeredBy) {
					host = parsed.getOptionValue("c", "localhost");
				}
				if (triggeredBy!=CommandFlags.HOST_REMOVED) {
					currentOption = "-c ";
					normalizedCommand.append(currentOption);
					normalizedCommand.append(host);
					normalizedCommand.append(" ");			
				}
			}
			else {
				host = "";
			}

			//bandwidth handling
			if (parsed.hasOption("b") || CommandFlags.RATE_SET==triggeredBy) {
				// The -b, -t, -i and -P blocks all follow one pattern. A *_SET trigger keeps the
				// cached value, otherwise the parsed value replaces it, and the matching *_REMOVED
				// trigger leaves the option out of the line.
				if (CommandFlags.RATE_SET!=triggeredBy) {
					bandwidth = parsed.getOptionValue("b", "1M");
				}
				if (triggeredBy!=CommandFlags.RATE_REMOVED) {
					currentOption = "-b ";
					normalizedCommand.append(currentOption);
					normalizedCommand.append(bandwidth);
					normalizedCommand.append(" ");
				}
			}
			
			//time handling
			if (parsed.hasOption("t") || CommandFlags.DURATION_SET==triggeredBy) {
				if (CommandFlags.DURATION_SET!=triggeredBy) {
					duration = parsed.getOptionValue("t", "10");
				}
				if (triggeredBy!=CommandFlags.DURATION_REMOVED) {
					currentOption = "-t ";
					normalizedCommand.append(currentOption);
					normalizedCommand.append(duration);
					normalizedCommand.append(" ");
				}
			}
			
			//interval handling
			if (parsed.hasOption("i") || CommandFlags.INTERVAL_SET==triggeredBy) {
				if (CommandFlags.INTERVAL_SET!=triggeredBy) {
					interval = parsed.getOptionValue("i", "1");
				}
				if (triggeredBy!=CommandFlags.INTERVAL_REMOVED) {
					currentOption = "-i ";
					normalizedCommand.append(currentOption);
					normalizedCommand.append(interval);
					normalizedCommand.append(" ");
				}
			}
			
			//stream handling
			if (parsed.hasOption("P") || CommandFlags.STREAMS_SET==triggeredBy) {
				if (CommandFlags.STREAMS_SET!=triggeredBy) {
					streams = parsed.getOptionValue("P", "3");
				}
				if (triggeredBy!=CommandFlags.STREAMS_REMOVED) {
					currentOption = "-P ";
					normalizedCommand.append(currentOption);
					normalizedCommand.append(streams);
					normalizedCommand.append(" ");
				}
			}
			
			// Without ADVANCED_SET the extra options are rebuilt from the parsed line; with it,
			// the text the Advanced dialog already stored in advancedParams is used instead.
			StringBuffer advancedParamSB = new StringBuffer();
			//remaining options and arguments
			if (CommandFlags.ADVANCED_SET != triggeredBy) {
				//Advanced parameters
				while (optionIter.hasNext()) {
					Option option = optionIter.next();
					// Long-only options have a null short name, so the skip test never matches
					// them and they are written back as --name.
					String optKey = option.getOpt();
					//skip options already handled above
					if (optKey!=null && optKey.matches("[sucbtiP]")) {
						continue;
					}
					// Each option becomes its name, a space, its first value or nothing, and a
					// space. So -R -O 3 yields -R, two spaces, then -O 3, and only the first value
					// of an option is kept.
					advancedParamSB.append(
							(optKey==null? "--"+option.getLongOpt(): "-"+optKey)
							+" "
							+(option.hasArg()? 
							(option.getValuesList().isEmpty()?
									null:
									option.getValuesList().get(0)):
							""
							)
							+" "
					);
				} //end of while optionIter.hasNext()	

				// Leftover arguments are tokens that are neither options nor option values, such
				// as the words of a // comment; they follow the options in their original order.
				String [] leftoverArray = new String[parsed.getArgList().size()];
				parsed.getArgList().toArray(leftoverArray);
				for (String leftover: leftoverArray) {
					if (leftover.length() > 0) {
						advancedParamSB.append(leftover + " ");
					}
				}
				// Stored trimmed so the Advanced dialog shows it without trailing space.
				advancedParams = advancedParamSB.toString().trim();
			}
			else {
				advancedParamSB.append(this.advancedParams);
			}
			
			String reconstructedCommand = normalizedCommand.toString().trim();
			command = (isIperfVersion3? "iperf3 ": "iperf ");
			
			if (reconstructedCommand.length() > 0) {
				String advanced = advancedParamSB.toString().trim();
				if (advanced.length() > 0) {
					command+=reconstructedCommand+" "+advanced;
				}
				else {
					command+=reconstructedCommand.trim();
				}
			}
			else {
				// With no core options the result is the prefix plus the extra text, so iperf -h
				// stays iperf -h; a line that is only the prefix keeps its trailing space.
				command+=advancedParamSB.toString().trim();
			}
		}
		catch (ParseException parseError) {
			// A failed parse lowers the flag and clears advancedParams so the next Advanced dialog
			// edits the full line. It shows the parser's message and yields null, which
			// insertCommand and onCreate skip.
			syncingSwitches = false;
			advancedParams = null;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Hint: a possible option error detected\n" + parseError.getMessage());
			alert.setPositiveButton("Ok", 
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
			command = null;
		}

		
		return command;
	}
	
	/**
	 * Appends the built-in sample lines to history and saves them at once, in the list's
	 * bracketed, comma-separated toString form that onCreate reads back through
	 * MainActivity.splitArgs.
	 */
	private void loadDefaultCommands() {
		//default commands
		history.add("iperf -s -i 1");
		history.add("iperf -c 192.168.0.2 -i 1");
		history.add("iperf3 -s -i 1 //tcp/udp server");
		history.add("iperf3 -c 192.168.0.2 -i 1 //tcp client");
		history.add("iperf3 -u -c 192.168.0.2 -i 1 //udp client");
		history.add("iperf3 -s -i -1 -J //Jason format for output");
		history.add("iperf3 -u -c 192.168.0.2 -f M -i 1");
		history.add("iperf3 -u -c 10.0.1.2 -R -O 3 //reverse traffic and get around slow-start");
		history.add("iperf -h");
		prefsEditor.putString("SavedCommands", history.toString());
		prefsEditor.commit();
	}
	
	/**
	 * Replaces the selected entry rather than adding one: the old line is removed at selectedIndex
	 * before the new one goes to the top. Re-normalizing the new top entry brings the switches and
	 * fields in line with it. A null item, from a line that normalizeCommand can't read, changes
	 * nothing.
	 */
	protected final void insertCommand(String item) {
		if (item == null) return;
		history.remove(selectedIndex);
		history.add(0, item);
		selectedIndex = 0;
		historyAdapter.notifyDataSetChanged();
		String command = history.get(selectedIndex);
		normalizeCommand(command, CommandFlags.NONE);
		historyList.smoothScrollToPosition(0);
		historyList.setItemChecked(selectedIndex, true);
	}
	
	/**
	 * Opens a text dialog for everything besides the core options. If advancedParams is null, the
	 * dialog edits the whole selected line and OK puts that text in as typed. Otherwise OK stores
	 * the text and rebuilds the selected line with ADVANCED_SET, keeping its core options and
	 * replacing the rest. Either way the result replaces the selected entry at the top.
	 */
	public void bnAdvancedClicked(View v) {
		//populate the Advanced parameter
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Advanced Parameters");
		alert.setMessage("Advanced parameters such as -R -O 3 or //comments");

		final EditText input = new EditText(this);
		// Decided before advancedParams is filled with the full line below, which would otherwise
		// make it non-null by the time OK runs.
		final boolean useFullCommand = advancedParams==null;
		if (useFullCommand) {
			advancedParams = history.get(selectedIndex);
		}
		input.setText(advancedParams);
		input.setSelection(advancedParams.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//insert the normalized command
				advancedParams = input.getText().toString();
				String baseCommand = history.get(selectedIndex);
				// A full-line edit is inserted without normalization; insertCommand then parses it
				// only to update the switches and fields.
				if (useFullCommand) insertCommand(advancedParams);
				else insertCommand(normalizeCommand(baseCommand, CommandFlags.ADVANCED_SET));
			}
		});
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Dropping the value means the next Advanced dialog edits the whole line until
				// another normalizeCommand call without ADVANCED_SET stores fresh text.
				advancedParams=null;
				// Canceled.
			}
		});
		alert.show();		
	}
	
	/**
	 * Copies the selected line to the top and selects the copy, leaving the original in place
	 * shifted down by one.
	 */
	public void bnCloneClicked(View v) {
		String curCmd = history.get(selectedIndex);
		//duplicate the command
		history.addFirst(curCmd);
		historyAdapter.notifyDataSetChanged();
		selectedIndex = 0;
		historyList.setItemChecked(selectedIndex, true);
		//UI maintenance
		String command = history.get(selectedIndex);
		normalizeCommand(command, CommandFlags.NONE);
		historyList.smoothScrollToPosition(0);
	}
	
	/**
	 * Removes the selected line unless it is the only one, then selects the top entry rather than
	 * a neighbour.
	 */
	public void bnDeleteClicked(View v) {
		//keep at least one command
		if (history.size()>1) {
			history.remove(selectedIndex);
			historyAdapter.notifyDataSetChanged();
			selectedIndex = 0;
			historyList.setItemChecked(selectedIndex, true);
			String command = history.get(selectedIndex);
			normalizeCommand(command, CommandFlags.NONE);
			historyList.smoothScrollToPosition(0);
		}
		//toast, at least one command should be kept
		else {
			Toast.makeText(this, "At least one command should be in the history, ignore the Delete command", Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * Opens a dialog seeded with the cached -t value. TYPE_CLASS_NUMBER limits typing to digits,
	 * so fractional or negative durations can't be entered. The OK listener gets this activity and
	 * the input field.
	 */
	public void bnDurationClicked(View v) {
		//the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parameter for -t");
		alert.setMessage("Specify a duration (in seconds) for the measurement");

		final EditText input = new EditText(this);
		input.setText(duration);
		//make it for input of numbers only
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Puts the cursor after the prefilled text.
		input.setSelection(duration.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", new CommandEditorDurationListener(this, input));
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}
	
	/**
	 * The host dialog takes free text so both names and addresses fit; an empty cached host gives
	 * an empty field.
	 */
	public void bnHostCicked(View v) {
		//the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parameter for -c");
		alert.setMessage("Specify a server's hostname or IP address");

		final EditText input = new EditText(this);
		input.setText(host);
		input.setSelection(host.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", new CommandEditorHostListener(this, input));
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}
	
	/**
	 * The same digits-only dialog, for -i and seeded with the cached interval.
	 */
	public void bnIntervalClicked(View v) {
		//the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parameter for -i");
		alert.setMessage("Specify an interval (in seconds) for reports");

		final EditText input = new EditText(this);
		input.setText(interval);
		//make it for input of numbers only
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSelection(interval.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", new CommandEditorIntervalListener(this, input));
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}
	
	/**
	 * The rate dialog takes free text so values with unit suffixes such as 1M can be typed.
	 */
	public void bnRateClicked(View v) {
		//the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parameter for -b");
		alert.setMessage("Specify a UDP data rate in bps");

		final EditText input = new EditText(this);
		input.setText(bandwidth);
		input.setSelection(bandwidth.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", new CommandEditorRateListener(this, input));
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}

	/**
	 * The pattern needs only a leading iperf, since .* accepts whatever follows. A matching line
	 * is put into the launching intent under MiPERFCurrentCommand, the key onCreate reads, and
	 * returned with RESULT_OK.
	 */
	public void bnRunClicked(View v) {
		String runCmd = history.get(selectedIndex).trim();
		if (runCmd.matches("^iperf3?.*")) {
			this.getIntent().putExtra("MiPERFCurrentCommand", runCmd);
			setResult(RESULT_OK, this.getIntent());
			finish();
		}
		else {
			Toast.makeText(this, "Error: the command to run should start with iperf or iperf3", Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * A digits-only dialog for the -P stream count.
	 */
	public void bnStreamClicked(View v) {
		//the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parameter for -P");
		alert.setMessage("Specify the number of parallel streams");

		final EditText input = new EditText(this);
		input.setText(streams);
		//make it for input of numbers only
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSelection(streams.length());
		alert.setView(input);
		alert.setPositiveButton("Ok", new CommandEditorStreamsListener(this, input));
		alert.setNegativeButton("Cancel", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();		
	}
	
	/**
	 * Wires the switches and loads the saved history or the samples. It then brings any command
	 * passed in the intent to the top, and selects and normalizes the top entry so the switches
	 * and fields match it.
	 */
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command_editor);
		
		//initialization of UI elements
		syncingSwitches = false;
		// Listeners are attached before any normalizeCommand call, so they receive the changes it
		// makes while syncingSwitches is raised.
		serverSwitch = (Switch) findViewById(R.id.swServer);
		serverSwitch.setOnCheckedChangeListener(
				new ServerSwitchListener(this));
		udpSwitch = (Switch) findViewById(R.id.swUDP);
		udpSwitch.setOnCheckedChangeListener(
				new UdpSwitchListener(this));
		iperf3Switch = (Switch) findViewById(R.id.swIperf);
		iperf3Switch.setOnCheckedChangeListener(
				new IperfVersionSwitchListener(this));
		
		//retrieved saved commands
		prefs = getSharedPreferences("MiperfPreference", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Sentinel returned when MiperfPreferenceMode is absent; in that case the samples load
		// even if SavedCommands is stored.
		String uninitialized = "NotFound";
		//first time running?
		String savedMode = prefs.getString("MiperfPreferenceMode", uninitialized);
		//already initialized once
		if (!savedMode.equals(uninitialized)) {
			//get commands saved as a list string
			String savedCommands = prefs.getString("SavedCommands", null);
			// The mode key is present but no list was saved, so the samples are used here too.
			if (savedCommands == null) {
				loadDefaultCommands();
			}
			else {
				String [] commands = MainActivity.splitArgs(savedCommands);
				java.util.Collections.addAll(history, commands);
			}
		}
		//first time run
		else {
			loadDefaultCommands();
		}
		
		//set up the command history list shown by ListView
		Bundle data = getIntent().getExtras();
		if (data != null) {
			String inputCommand = data.getString("MiPERFCurrentCommand");
			if (inputCommand != null && inputCommand.length() > 0) {
				// Normalized first so it can match saved entries textually. The switches set here
				// are set again below for the top entry, and a parse error shows the alert and
				// adds nothing.
				String normalizedCommand = normalizeCommand(inputCommand, CommandFlags.NONE);
				//New command?
				if (normalizedCommand != null) {
					// An exact duplicate is moved to the top rather than added twice; one already
					// at index 0 is left alone.
					if (!history.contains(normalizedCommand)) {
						history.addFirst(normalizedCommand);
					}
					//put it on the top
					else {
						int oldPos = history.indexOf(normalizedCommand);
						if (oldPos > 0) {
							history.remove(oldPos);
							history.addFirst(normalizedCommand);
						}
					}
				}
			}
		}
		
		historyList = (ListView) findViewById(R.id.lvHistory);
		// The adapter holds the history list itself, which is why edits call notifyDataSetChanged;
		// the activated layout highlights the checked row.
		historyAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, 
				android.R.id.text1, history);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(
				new CommandItemClickListener(this));
		
        //check if the list is empty
		if (history.size() > 0) {
			selectedIndex = 0;
			historyList.setItemChecked(selectedIndex, true);
			String command = history.get(selectedIndex);
			normalizeCommand(command, CommandFlags.NONE);
		}
		else {
			// With nothing to select, the activity closes instead of running without a selection.
			Toast.makeText(this, "Warning: failed to retrieve saved commands, exit the Wizard", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so edits persist, and commit writes synchronously on the main
		// thread.
		prefsEditor.putString("SavedCommands", history.toString());
		prefsEditor.commit();
	}

}
