/*
 * Loads and interprets compiled scripts from a binary resource, keeping all state in shared static
 * fields. load resets everything, reads a header that fills scriptData with the byte variables
 * scripts read and write, sizes the scripts table and decodes script 0; other scripts are loaded
 * on demand. Each loaded block is a short array holding a command number, a parameter count, and
 * then (type, value) pairs. runScript steps through blocks until one is handed to
 * GameContext.runCommand, the script ends, or running is cleared. Negative command numbers are
 * handled here: arithmetic, conditional jumps, calls through an eight-frame call stack, returns,
 * and loading or unloading scripts.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ScriptEngine {

	/**
	 * String parameters are stored here, and blocks keep only their index. Slots emptied by
	 * clearScript are refilled before the table grows.
	 */
	public static Vector stringTable = new Vector();
	/**
	 * Parameter values of the current block with their types dropped. step fills it for every
	 * block except branches, and it is passed to runCommand.
	 */
	public static short[] scriptArgs;
	/**
	 * Indexed by script number and then by block; a null entry means the script is not loaded.
	 */
	public static short[][][] scripts;
	/**
	 * Variables addressed by the value of a type-10 operand; save and restore handle them as one
	 * block.
	 */
	public static byte[] scriptData;
	/**
	 * Each frame holds the caller's script number and the index of its call block.
	 */
	static short[][] callStack;
	static short currentScript;
	static short commandIndex;
	/**
	 * Number of callStack frames in use.
	 */
	static byte stackDepth;
	/**
	 * Cleared when a block is handed to GameContext, which makes runScript return; a later
	 * runScript call continues from the next block.
	 */
	static boolean stepping;
	static String resourcePath;

	static boolean running;
	/**
	 * Passed to GameContext.onScriptEnd when a script finishes, then set back to 3.
	 */
	static int defaultScript = 3;

	/**
	 * reset runs first so that strings from earlier scripts leave the table before script 0 adds
	 * its own. Reading script 0 with reuse false also reads the header, which replaces scriptData
	 * and sizes scripts.
	 */
	static void load( String res ) {
		reset();
		try {
            resourcePath = res;
			callStack = new short[8][2];
			stackDepth = 0;
			currentScript = 0;
			commandIndex = 0;

			loadScript( currentScript, false );
			scriptArgs = new short[8];

            running = true;
            stepping = true;
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

    /**
     * The header holds a short byte count, that many initial variable bytes and a short script
     * count. With skipData, skipping 2 + size passes both the bytes and the count, so the stream
     * ends up at the offset table either way.
     */
    private static void readScriptHeader( DataInputStream in, boolean skipData ) {
        try {
            int size = in.readShort();
            if ( skipData ) {
                in.skip( 2 + size );
            } else {
                scriptData = new byte[ size ];
                for ( int i = 0; i < size; ++i )
                    scriptData[ i ] = in.readByte();

                scripts = new short[ in.readShort() ][][];
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

	/**
	 * Reopens the resource and reads it from the start for each script. After the header comes one
	 * 4-byte offset per script. Skipping scriptNumber * 4 reaches that script's entry, and the
	 * offset read there is skipped from just after it: script 2 skips 8 bytes, reads an int, then
	 * skips that many bytes.
	 */
	static void loadScript( int scriptNumber, boolean reuse ) {
		try {
            // With reuse set, an already loaded script is kept; only load passes false, which
            // rereads the header and replaces scriptData.
            if ( reuse && scripts[ scriptNumber ] != null ) return;
			DataInputStream in = new DataInputStream( resourcePath.getClass().getResourceAsStream( resourcePath ) );
            readScriptHeader( in, reuse );

			// Move to script data for given script index
			in.skip( scriptNumber * 4 );

			// Skip to given script data
			in.skip( in.readInt() );

			// Allocate memory for script
			short blocks = in.readShort();
			scripts[ scriptNumber ] = new short[ blocks ][];

			// Read each block of script data
			for ( int cmd = 0; cmd < blocks; ++cmd ) {
				int index = 0;
				short cmdNumber = in.readShort();

				// The parameter count is stored in the file as a single byte.
				short numParams = in.readByte();
				// A branch block (command -1) holds five shorts per condition — left type and
				// value, a comparison code, right type and value — plus one jump offset at the
				// end; other blocks hold one pair per parameter. A branch with 2 conditions
				// therefore needs 2 + 10 + 1 = 13 shorts.
				if ( cmdNumber == -1 ) {
					scripts[ scriptNumber ][ cmd ] = new short[ 2 + numParams * 5 + 1 ];
				} else {
					scripts[ scriptNumber ][ cmd ] = new short[ 2 + numParams * 2 ];
				}

				scripts[ scriptNumber ][ cmd ][ index++ ] = cmdNumber;
				scripts[ scriptNumber ][ cmd ][ index++ ] = numParams;
				for ( int p = 0; p < numParams; ++p ) {
					if ( cmdNumber == -1 ) {

						readParameter( in, scripts[ scriptNumber ][ cmd ], index ); index += 2;

						// The comparison code is a raw byte, not a typed parameter.
						scripts[ scriptNumber ][ cmd ][ index++ ] = in.readByte();
						readParameter( in, scripts[ scriptNumber ][ cmd ], index ); index += 2;

					} else {
						readParameter( in, scripts[ scriptNumber ][ cmd ], index );
						index += 2;
					}
				}
				// The jump offset, relative to this block, is read after all of the conditions.
				if ( cmdNumber == -1 )
					scripts[ scriptNumber ][ cmd ][ index++ ] = in.readShort();
			}

			in.close();
			in = null;
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unloads a script. Blocks with a negative command are skipped, so only the string parameters
	 * of game commands are released.
	 */
	private static void clearScript( int number ) {
		try {
			if ( scripts[ number ] == null ) return;
			for ( int cmd = 0; cmd < scripts[ number ].length; ++cmd ) {
				if ( scripts[ number ][ cmd ][ 0 ] < 0 ) continue;
				short numParams = scripts[ number ][ cmd ][ 1 ];
				for ( int p = 0; p < numParams; ++p ) {
					short paramType = scripts[ number ][ cmd ][ 2 + p * 2 ];
					// Types 13 and 14 hold a string table index; blanking the entry lets
					// readParameter reuse that slot for the next string.
					if ( paramType == 13 || paramType == 14 ) {
						short stringIndex = scripts[ number ][ cmd ][ 3 + p * 2 ];
						stringTable.setElementAt( "", stringIndex );
					}
				}
			}
			scripts[ number ] = null;
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Drops every loaded block but keeps the scripts array itself, then empties the string table
	 * and discards the variables, arguments and call stack; load creates these again.
	 */
	public static void reset() {
		if ( scripts != null ) {
			for ( int i = 0; i < scripts.length; ++i )
				if ( scripts[ i ] != null ) {
					for ( int j = 0; j < scripts[ i ].length; ++j ) scripts[ i ][ j ] = null;
				}
		}
		stringTable.removeAllElements();
		scriptArgs = null;
		scriptData = null;
		if ( callStack != null ) {
			for ( int i = 0; i < callStack.length; ++i ) callStack[ i ] = null;
			callStack = null;
		}
	}

	/**
	 * Reads a type byte and then a value whose size depends on the type. Types 10, 11, 12 and 17
	 * take a short; types 13 and 14 take a string and store its table index; types 15, 16 and 18
	 * take a byte; any other type stores 0. The pair goes to dest at offset and offset + 1, so
	 * callers advance their own index by 2.
	 */
	private static void readParameter( DataInputStream in, short[] dest, int offset ) {
		try {
			byte paramType = in.readByte();
			short data = 0;
			switch ( paramType ) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 17: {
					if ( paramType == 13 || paramType == 14 ) {
						StringBuffer string = new StringBuffer( "" );
						short length = in.readShort();
						// The string is a short length followed by that many chars, each read as
						// two bytes.
						for ( int i = 0; i < length; ++i ) string.append( in.readChar() );

						// Look for first empty spot in string table
						boolean found = false;
						// Reuses the first empty slot, so with a table of "a", "", "b" a new
						// string goes to index 1.
						for ( int i = 0; i < stringTable.size(); ++i ) {
							String element = ( String ) stringTable.elementAt( i );
							if ( element == null ) continue;
							if ( element.equals( "" ) ) {
								stringTable.setElementAt( string.toString(), i );
								data = ( short ) i;
								found = true;
								element = null;
								break;
							}
							element = null;
						}

						// Add string to end of table
						if ( !found ) {
							stringTable.addElement( string.toString() );
							data = ( short ) ( stringTable.size() - 1 );
						}
					} else {
						data = in.readShort();
					}
					break;
				}
				case 15:
				case 16: {
					data = in.readByte();
					break;
				}
				case 18: {
					data = in.readByte();
					break;
				}
				default:
			}
			dest[ offset++ ] = paramType;
			dest[ offset++ ] = data;
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * In arithmetic blocks the count field holds the operation: 2 copies a value, 4 applies an
	 * operator, and any other value, including 3, does nothing. Entry 3 is the target variable
	 * index. A source of type 10 is read from scriptData; any other type is used as a literal.
	 * Results are cut to a byte, so 100 + 100 stores -56.
	 */
	private static void runArithmetic() {
		short operation = scripts[ currentScript ][ commandIndex ][ 1 ];
		if ( operation < 2 || operation > 4 ) return;
		short target = scripts[ currentScript ][ commandIndex ][ 3 ];

		if ( operation == 2 ) {
			short value;
			if ( scripts[ currentScript ][ commandIndex ][ 4 ] == 10 ) value = scriptData[ scripts[ currentScript ][ commandIndex ][ 5 ] ];
			else value = scripts[ currentScript ][ commandIndex ][ 5 ];
			scriptData[ target ] = ( byte ) value;

		} else if ( operation == 4 ) {

			// The operands are the pairs at entries 4 and 5 and at entries 8 and 9, with the
			// operator's value at entry 7.
			short left, right;

			// Get left value
			if ( scripts[ currentScript ][ commandIndex ][ 4 ] == 10 ) left = scriptData[ scripts[ currentScript ][ commandIndex ][ 5 ] ];
			else left = scripts[ currentScript ][ commandIndex ][ 5 ];

			// Get operator
			short operator = scripts[ currentScript ][ commandIndex ][ 7 ];

			// Get right value
			if ( scripts[ currentScript ][ commandIndex ][ 8 ] == 10 ) right = scriptData[ scripts[ currentScript ][ commandIndex ][ 9 ] ];
			else right = scripts[ currentScript ][ commandIndex ][ 9 ];

			// Codes 6 to 9 are add, subtract, multiply and divide; division truncates toward zero,
			// so 7 / 2 gives 3. Any other code leaves the target unchanged.
			switch ( operator ) {
				case 6: {
					scriptData[ target ] = ( byte ) ( left + right );
					break;
				}
				case 7: {
					scriptData[ target ] = ( byte ) ( left - right );
					break;
				}
				case 8: {
					scriptData[ target ] = ( byte ) ( left * right );
					break;
				}
				case 9: {
					// A zero divisor throws ArithmeticException, which step catches and prints
					// before it moves past the block.
					scriptData[ target ] = ( byte ) ( left / right );
					break;
				}
			}
		}
	}

	/**
	 * Every condition must hold, and the first one that fails jumps. Because step calls advance
	 * afterwards, the next block is this index plus the offset plus one: at block 4 with offset 3,
	 * block 8 runs next. When every condition holds, execution falls through to the next block.
	 */
	private static void runBranch() {
		// Get number of conditions
		short conditions = scripts[ currentScript ][ commandIndex ][ 1 ];

		// Check all conditions
		for ( int c = 0; c < conditions; ++c ) {
			if ( !evaluateCondition( scripts[ currentScript ][ commandIndex ][ 2 + c * 5 ], scripts[ currentScript ][ commandIndex ][ 2 + c * 5 + 1 ],
					scripts[ currentScript ][ commandIndex ][ 2 + c * 5 + 2 ], scripts[ currentScript ][ commandIndex ][ 2 + c * 5 + 3 ],
					scripts[ currentScript ][ commandIndex ][ 2 + c * 5 + 4 ] ) ) {
				// Get jump target
				int target = scripts[ currentScript ][ commandIndex ].length - 1;
				// Branch if condition failed
				short gotoPoint = scripts[ currentScript ][ commandIndex ][ target ];
				commandIndex += gotoPoint;
				return;
			}
		}
	}
    
	/**
	 * Operands of type 10 are variable indices replaced by their scriptData values; other operands
	 * are literals. Codes 10 to 15 are equal, not equal, less, greater, less or equal, and greater
	 * or equal. An unknown code counts as false, which makes the branch jump.
	 */
	private static boolean evaluateCondition( int leftType, int leftValue, int condition, int rightType, int rightValue ) {

		if ( leftType == 10 ) leftValue = scriptData[leftValue]; // Load value from local variable

		if ( rightType == 10 ) rightValue = scriptData[rightValue]; // Load value from local variable

		switch ( condition ) {
			case 10: {
				if ( leftValue == rightValue ) return true;
				break;
			}
			case 11: {
				if ( leftValue != rightValue ) return true;
				break;
			}
			case 12: {
				if ( leftValue < rightValue ) return true;
				break;
			}
			case 13: {
				if ( leftValue > rightValue ) return true;
				break;
			}
			case 14: {
				if ( leftValue <= rightValue ) return true;
				break;
			}
			case 15: {
				if ( leftValue >= rightValue ) return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Starts at block 0 and loads the script if it is missing; stackDepth is left as it was.
	 * runScript does the stepping.
	 */
	static void startScript( int number ) {
		running = true;
        stepping = true;
		currentScript = ( short ) number;
		commandIndex = 0;
		if ( scripts[ currentScript ] == null ) loadScript( currentScript, true );
	}

	static void runScript() {
        stepping = true;
        while ( running && stepping && commandIndex < scripts[ currentScript ].length ) step();
	}

    /**
     * Reached when the outermost script ends. GameContext receives defaultScript, which then goes
     * back to 3, so any other value applies to one ending only.
     */
    static void finishScript() {
        running = false;
        GameContext.instance.onScriptEnd( defaultScript );
        defaultScript = 3;
    }

	/**
	 * An exception in any command is printed and the block is skipped. A return (-3) resumes the
	 * caller, or finishes when there is no caller. A call (-2) returns early without advance, so
	 * block 0 of the called script runs next.
	 */
	private static void step() {
		try {
			if(commandIndex < 0 || commandIndex >= scripts[currentScript].length) {
				return;
			}
			System.out.println("script" + currentScript + "-" + commandIndex);
			short cmd = scripts[ currentScript ][ commandIndex ][ 0 ];
			if ( cmd != -1 ) {
				short numParams = scripts[ currentScript ][ commandIndex ][ 1 ];

				int index = 3;
				for ( int i = 0; i < numParams; ++i ) {
					// Values sit at every second short from entry 3; there are 8 slots, so a block
					// with more parameters throws and is skipped.
					scriptArgs[ i ] = scripts[ currentScript ][ commandIndex ][ index ];
					index += 2;
				}
			}

			switch( cmd ) {
				case -7: { runArithmetic(); break; }
				case -6: { clearScript( scriptArgs[ 0 ] ); break; }
				case -5: { loadScript( scriptArgs[ 0 ], true ); break; }
				case -4: { endScript(); break; }
				case -3: { if ( stackDepth > 0 ) popScript(); else { finishScript(); return; } break; }
				// loadScript makes sure the called script's blocks exist before the loop reaches
				// them.
				case -2: { pushScript(); loadScript( currentScript, true ); return; }
				case -1: { runBranch(); break; }
				default: { stepping = false; GameContext.instance.runCommand( cmd, scriptArgs ); break; }
			}

			advance();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			advance();
		}
	}

	/**
	 * Moves past the current block; running off the end of a called script resumes its caller, and
	 * off the end of the outermost script finishes it.
	 */
	private static void advance() {
        commandIndex++;
        // A loop, because a popped frame resumes past its call, which may be its last block; each
        // pop is re-checked until a frame has blocks left or the stack is empty.
        while ( commandIndex == scripts[ currentScript ].length ) {
            if ( stackDepth > 0 ) {
                popScript();
                commandIndex++;
            } else {
                finishScript();
                return;
            }
        }
	}

	/**
	 * Saves the call block's position, so popScript followed by advance resumes at the block after
	 * the call.
	 */
	private static void pushScript() {
		try {
			// callStack has 8 frames; a ninth nested call throws and is caught, leaving the stack
			// unchanged and moving past the call.
			callStack[ stackDepth ][ 0 ] = currentScript;
			callStack[ stackDepth ][ 1 ] = commandIndex;
			stackDepth++;
			currentScript = scriptArgs[ 0 ];
			commandIndex = 0;
		} catch ( Exception ex ) {
			ex.printStackTrace();
			advance();
		}
	}

	/**
	 * Both callers pop only when stackDepth is above zero.
	 */
	private static void popScript() {
		try {
			stackDepth--;
			currentScript = callStack[ stackDepth ][ 0 ];
            commandIndex = callStack[ stackDepth ][ 1 ];
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ends the whole call chain at once: the stack is discarded and the index moved past the end
	 * before finishing.
	 */
	private static void endScript() {
		try {
			stackDepth = 0;
			commandIndex = (short)scripts[ currentScript ].length;
            finishScript();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes only the variables, one byte each in index order. restore reads them back in the same
	 * order into a scriptData that load has already sized to the same length.
	 */
	public static void save( DataOutputStream out ) throws IOException {
        for ( int i = 0; i < scriptData.length; ++i )
            out.writeByte( scriptData[ i ] );
	}

	public static void restore( DataInputStream in ) throws IOException {
        for ( int i = 0; i < scriptData.length; ++i )
            scriptData[ i ] = in.readByte();
	}

    /**
     * Sets every variable to zero without changing the array's length.
     */
    public static void clearData() {
        for ( int i = 0; i < scriptData.length; ++i )
            scriptData[ i ] = 0;
    }

}
