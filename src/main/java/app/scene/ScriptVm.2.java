package app.scene;

import java.util.Hashtable;

import term.Display2;
import term.TermSink;
import game.util.GameUtil;

public class ScriptVm implements TermSink, Display2.TermListener {
	public static final Hashtable cache = new Hashtable<>();
	protected int[] atoms;
	protected int[] stack;
	protected int base;
	protected int frameBase;
	protected int moduleIndex;
	protected int argCount;
	protected int dataStart;
	protected int depth;
	protected Object[] objects;
	protected short[] shortSlots;
	protected int count;
	protected byte[] byteBuffer;
	protected int[] code;
	protected ScriptVm[] modules;
	protected boolean suspended;
	protected int[] extra;
	protected int codeOffset;
	public byte mode = 0;
	protected int atomCount = 5;
	private int[] argBuffer = new int[20];
	public Object owner;
	protected byte kind;

	public void execute(boolean ignoreSuspend) {
		ScriptVm vm = modules[moduleIndex];
		int[] codeArr = vm.code;
		byte[] buf = vm.byteBuffer;
		// codeArr holds three ints per function: frame size in the low 16 bits, start offset into
		// the byte buffer, and end offset; a function ends when dataStart reaches its end offset.
		int limit = codeArr[codeOffset + 2];
		while (true) {
			if (dataStart >= limit) {
				return;
			}
			if (!ignoreSuspend && suspended) {
				break;
			}

			byte opcode = buf[dataStart];
			int result = 0;

			switch (opcode) {
				case 1:
					stack[base - 1] += stack[base];
					break;
				case 2:
					stack[base - 1] -= stack[base];
					break;
				case 3:
					stack[base - 1] *= stack[base];
					break;
				case 4:
					stack[base - 1] /= stack[base];
					break;
				case 5:
					stack[base - 1] = stack[base - 1] % stack[base];
					break;
				case 6:
					stack[base - 1] = (stack[base - 1] != 0 && stack[base] != 0) ? 1 : 0;
					break;

				case 7:
					stack[base - 1] = (stack[base - 1] != 0 || stack[base] != 0) ? 1 : 0;
					break;

				case 8:
					stack[base - 1] &= stack[base];
					break;
				case 9:
					stack[base - 1] |= stack[base];
					break;
				case 10:
					stack[base - 1] = stack[base - 1] << stack[base];
					break;
				case 11:
					stack[base - 1] = stack[base - 1] >> stack[base];
					break;
				case 12:
					atoms[GameUtil.readIntBE(buf, dataStart + 1)]++;
					if (kind == 2) {
						// When kind is 2 each atom change is also sent to the owner's target; this
						// cast fails unless owner is a ScriptOwner.
						GameUtil.sendTriple(((ScriptOwner) owner).target, GameUtil.readIntBE(buf, dataStart + 1), atoms[GameUtil.readIntBE(buf, dataStart + 1)]);
					}
					break;
				case 13:
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)] + buf[dataStart + 5];
					break;
				case 14:
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)] - buf[dataStart + 5];
					break;
				case 17:
					stack[base - 1] = stack[base - 1] == stack[base] ? 1 : 0;
					break;
				case 18:
					stack[base - 1] = stack[base - 1] > stack[base] ? 1 : 0;
					break;
				case 19:
					stack[base - 1] = stack[base - 1] < stack[base] ? 1 : 0;
					break;
				case 20:
					stack[base] = (stack[base] == buf[dataStart + 1]) ? 1 : 0;
					break;
				case 21:
					stack[base] = (stack[base] > buf[dataStart + 1]) ? 1 : 0;
					break;
				case 22:
					stack[base] = (stack[base] < buf[dataStart + 1]) ? 1 : 0;
					break;
				case 23:
					stack[base] = (stack[base] != buf[dataStart + 1]) ? 1 : 0;
					break;
				case 24:
					stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)]++;
					break;
				case 25:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] + buf[dataStart + 5];
					break;
				case 26:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] - buf[dataStart + 5];
					break;
				case 27:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					break;
				case 28:
					stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] = stack[base];
					break;
				case 29:
					stack[base + 1] = stack[base - buf[dataStart + 1]];
					break;
				case 33:
					// Jump targets are offsets relative to the start of the current function.
					dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					continue;
				case 34:
					if (stack[base] != 0) {
						dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						// A taken conditional jump pops the tested value here because continue
						// skips the table adjustment.
						base--;
						continue;
					}
					break;
				case 35:
					if (stack[base] == 0) {
						dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						base--;
						continue;
					}
					break;
				// Call: the high nibble of the function index names the module,
				// the caller's frame is saved above the callee's locals.
				case 36:
				case 46: {
					int callArgc = buf[dataStart + 1] & 0xff;
					int callModuleIdx;
					int enc;
					if (opcode == 36) {
						enc = GameUtil.readShortBE(buf, dataStart + 2) & 0xffff;
					} else {
						enc = stack[base] & 0xffff;
						base--;
					}
					int top4 = enc & 0xf000;
					if (top4 != 0) {
						callModuleIdx = top4 >> 12;
						if (moduleIndex != 0 && opcode == 36) {
							// A nibble in a non-root module's code indexes that module's own
							// table, so the module it names is looked up again in this table by
							// identity; if none matches, the nibble is used unchanged.
							ScriptVm raw = modules[moduleIndex].modules[callModuleIdx];
							for (int idx = 0; idx < modules.length; idx++) {
								if (raw == modules[idx]) {
									callModuleIdx = idx;
									break;
								}
							}
						}
						vm = modules[callModuleIdx];
						codeArr = vm.code;
						buf = vm.byteBuffer;
						enc &= 0xfff;
					} else if (opcode == 36) {
						callModuleIdx = moduleIndex;
					} else {
						// An indirect call with a zero nibble always runs in module 0, unlike a
						// direct call, which stays in the current module.
						callModuleIdx = 0;
						vm = modules[0];
						codeArr = vm.code;
						buf = vm.byteBuffer;
					}

					// The arguments already pushed become the first locals of the callee, so with
					// base 10 and two arguments the callee frame starts at slot 9.
					int calleeFrameBase = base - callArgc + 1;
					int frameSize = codeArr[enc * 3] & 0xffff;
					for (int slot = base + 1; slot <= base + frameSize; slot++) {
						stack[slot] = 0;
					}
					base += frameSize;
					// Four saved words sit above the callee locals: caller frameBase, caller
					// module index, caller function index and the return address; both return
					// opcodes read them back relative to base.
					stack[base + 1] = frameBase;
					stack[base + 2] = moduleIndex;
					stack[base + 3] = depth;
					if (opcode == 36) {
						// The return address skips the whole call instruction: four bytes for
						// opcode 36 with its inline index, two for opcode 46 whose index came off
						// the stack.
						stack[base + 4] = dataStart + 4;
					} else {
						stack[base + 4] = dataStart + 2;
					}
					base += 4;
					frameBase = calleeFrameBase;
					moduleIndex = callModuleIdx;
					argCount++;
					depth = enc;
					codeOffset = enc * 3;
					dataStart = codeArr[codeOffset + 1];
					limit = codeArr[codeOffset + 2];
					continue;
				}
				// Return without a value
				case 37: {
					// argCount counts nested calls, so a return at depth zero ends execute instead
					// of popping a frame.
					if (argCount == 0) {
						return;
					}
					dataStart = stack[base];
					depth = stack[base - 1];
					moduleIndex = stack[base - 2];
					vm = modules[moduleIndex];
					codeArr = vm.code;
					buf = vm.byteBuffer;
					int prev = frameBase;
					frameBase = stack[base - 3];
					argCount--;
					// Dropping to one below the callee frameBase also discards the arguments the
					// caller pushed.
					base = prev - 1;
					limit = codeArr[(codeOffset = depth * 3) + 2];
					continue;
				}
				// Return with the value on top of the stack
				case 38: {
					if (argCount == 0) {
						return;
					}
					int retVal = stack[base];
					dataStart = stack[base - 1];
					depth = stack[base - 2];
					moduleIndex = stack[base - 3];
					vm = modules[moduleIndex];
					codeArr = vm.code;
					buf = vm.byteBuffer;
					int prev2 = frameBase;
					frameBase = stack[base - 4];
					argCount--;
					base = prev2;
					// The return value replaces the first argument slot, leaving exactly one value
					// where the arguments were.
					stack[prev2] = retVal;
					limit = codeArr[(codeOffset = depth * 3) + 2];
					continue;
				}
				case 39:
				case 70: {
					short nativeId = GameUtil.readShortBE(buf, dataStart + 1);
					int nativeArgc = buf[dataStart + 3] & 0xff;
					boolean hasResult = buf[dataStart + 4] == 1;
					// The argument buffer only grows and is reused, so a native call may see stale
					// entries past nativeArgc.
					if (argBuffer.length < nativeArgc) {
						argBuffer = new int[nativeArgc];
					}
					// Arguments are popped before the native runs; a Throwable from the native is
					// swallowed and leaves result at 0, which is still pushed if hasResult is set.
					System.arraycopy(stack, base - nativeArgc + 1, argBuffer, 0, nativeArgc);
					base -= nativeArgc;
					try {
						result = invokeNative(nativeId, argBuffer);
					} catch (Throwable ignored) {
					}
					if (hasResult) {
						if (opcode == 70) {
							// Opcode 70 stores the result into a local named by the four bytes
							// after the header instead of pushing it.
							stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)] = result;
							break;
						}
						stack[base + 1] = result;
						base = base + 1;
					}
					break;
				}
				case 40:
					stack[base] = readElement(stack[base], buf[dataStart + 1]);
					break;
				case 41:
					writeElement(stack[base], buf[dataStart + 1], stack[base - 1]);
					break;
				case 42: {
					int[] arr = (int[]) resolveValue(stack[base]);
					stack[base] = arr[buf[dataStart + 1]];
					break;
				}
				case 43:
					((int[]) resolveValue(stack[base]))[buf[dataStart + 1] & 0x3fffffff] = stack[base - 1];
					break;
				// Table switch over a contiguous key range
				case 44: {
					int lo = GameUtil.readIntBE(buf, dataStart + 3);
					int hi = GameUtil.readIntBE(buf, dataStart + 7);
					int key = stack[base];
					// Layout: opcode, two-byte default offset, four-byte lo, four-byte hi, then
					// one two-byte offset per key. With lo 3 and hi 5 the table is 6 bytes and
					// skip is 17; jump offsets are counted from the end of the table.
					int skip = (hi - lo + 1) * 2 + 11;
					if (key >= lo && key <= hi) {
						int off = GameUtil.readShortBE(buf, dataStart + 11 + (key - lo) * 2) & 0xffff;
						// 65535 marks a hole in the key range and falls back to the default
						// offset.
						if (off == 65535) {
							dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						} else {
							dataStart += off;
						}
					} else {
						dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					}
					dataStart += skip;
					break;
				}
				// Lookup switch over sorted keys
				case 45: {
					short keyCount = GameUtil.readShortBE(buf, dataStart + 3);
					byte width = buf[dataStart + 5];
					int key = stack[base];
					// Each entry is a width-byte key followed by a two-byte offset; with width 2
					// and 4 keys the instruction is 22 bytes.
					int size = (width + 2) * keyCount + 6;
					int off = binarySearch(buf, dataStart + 6, keyCount, width, key);
					if (off >= 0) {
						dataStart += off;
					} else {
						dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					}
					dataStart += size;
					break;
				}
				case 49:
					stack[base] = readEntry(stack[base]);
					break;
				case 50:
					writeEntry(stack[base], stack[base - 1]);
					break;
				case 51:
					stack[base + 1] = GameUtil.readIntBE(buf, dataStart + 1);
					break;
				case 52:
					stack[base + 1] = GameUtil.readShortBE(buf, dataStart + 1);
					break;
				case 53:
					stack[base + 1] = buf[dataStart + 1];
					break;
				case 54:
					stack[base - 1] = readElement(stack[base - 1], stack[base]);
					break;
				case 55:
					writeElement(stack[base - 1], stack[base], stack[base - 2]);
					break;
				case 56:
					stack[base] = allocArray(buf[dataStart + 1], stack[base]);
					break;
				case 57:
					dispatchCommand(stack[base]);
					break;
				case 58:
					stack[base + 1] = cacheValue(new int[GameUtil.readShortBE(buf, dataStart + 1)]);
					break;
				case 59: {
					int[] arr = (int[]) resolveValue(stack[base - 1]);
					// Masking clears the top two bits; an index of 0x40000005 reads element 5.
					stack[base - 1] = arr[0x3fffffff & stack[base]];
					break;
				}
				case 60: {
					int[] arr = (int[]) resolveValue(stack[base - 1]);
					arr[0x3fffffff & stack[base]] = stack[base - 2];
					break;
				}
				case 61:
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)];
					break;
				case 62:
					atoms[GameUtil.readIntBE(buf, dataStart + 1)] = stack[base];
					if (kind == 2) {
						GameUtil.sendTriple(((ScriptOwner) owner).target, GameUtil.readIntBE(buf, dataStart + 1), stack[base]);
					}
					break;
				// Function reference: remap its module nibble to this module table
				case 63: {
					short constant = GameUtil.readShortBE(buf, dataStart + 1);
					int callerMod = moduleIndex;
					if (callerMod != 0) {
						int targetSlot = (0xf000 & constant) >> 12;
						ScriptVm target2 = modules[callerMod].modules[targetSlot];
						for (int idx = 0; idx < modules.length; idx++) {
							if (target2 == modules[idx]) {
								targetSlot = idx;
								break;
							}
						}
						// The constant is rewritten in the same way as for opcode 36, so a later
						// indirect call through opcode 46 indexes this table directly.
						constant = (short) (constant & 0xfff | targetSlot << 12);
					}
					stack[base + 1] = constant;
					break;
				}
				case 65:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)];
					stack[base + 3] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 9)];
					break;
				case 66:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)];
					break;
				case 67:
					stack[base + 1] = buf[dataStart + 1];
					stack[base + 2] = buf[dataStart + 2];
					break;
				case 68:
					stack[base + 1] = buf[dataStart + 1];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 2)];
					break;
				case 69:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = buf[dataStart + 5];
					break;
				case 71: {
					int[] arr = (int[]) resolveValue(stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)]);
					stack[base + 1] = arr[buf[dataStart + 5]];
					break;
				}
				case 72: {
					stack[base + 1] = buf[dataStart + 1];
					int[] arr = (int[]) resolveValue(stack[frameBase + GameUtil.readIntBE(buf, dataStart + 2)]);
					stack[base + 2] = arr[buf[dataStart + 6]];
					break;
				}
				case 73: {
					int index = stack[base] + stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base - 1] = readElement(stack[base - 1], index);
					break;
				}
				case 74: {
					int index = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base] = readElement(stack[base], index);
					break;
				}
				default:
					break;
			}
			// Fixed per-opcode adjustments run after every case that breaks: the stack height
			// change first, then the instruction length; cases that set dataStart themselves use
			// continue to skip both.
			base += stateDelta[opcode & 0xff];
			dataStart += kindTable[opcode & 0xff];
		}

		// Suspended: keep the frame and stack so resume() can continue from here
		extra = saveState();
	}

	/**
	 * Reverses saveState: five header words, then stack slots 0 through base.
	 */
	protected void restoreState(int[] state) {
		frameBase = state[0];
		moduleIndex = state[1];
		dataStart = state[2];
		depth = state[3];
		argCount = state[4];
		codeOffset = depth * 3;
		// The saved stack length follows from the array length; a state of length 5 restores base
		// as -1, an empty stack.
		base = state.length - 6;
		if (base >= 0) {
			System.arraycopy(state, 5, stack, 0, base + 1);
		}
	}

	/**
	 * Clears suspension before running, so a suspend flag set during the run stops execution again
	 * and saves a fresh state; exceptions from execute are discarded.
	 */
	protected void resume() {
		suspended = false;

		int[] state = extra;
		if (state != null) {
			extra = null;

			restoreState(state);
			try {
				execute(false);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stack slots up to and including base are copied, so the array holds base plus 6 ints.
	 */
	protected int[] saveState() {
		int cap = base;
		int[] state = new int[cap + 6];

		state[0] = frameBase;
		state[1] = moduleIndex;
		state[2] = dataStart;
		state[3] = depth;
		state[4] = argCount;
		if (cap >= 0) {
			System.arraycopy(stack, 0, state, 5, cap + 1);
		}

		return state;
	}

	/**
	 * Keys must be sorted ascending and each must be width bytes wide, with any width other than 1
	 * or 2 read as four bytes; returns the matching jump offset, or -1 if the key is absent.
	 */
	protected int binarySearch(byte[] data, int offset, int count, int width, int key) {

		int lo = 0;
		int hi = count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >> 1;
			int addr = offset + (2 + width) * mid;
			int value;
			if (width == 1) {
				value = data[addr];
			} else if (width == 2) {
				value = GameUtil.readShortBE(data, addr);
			} else {
				value = GameUtil.readIntBE(data, addr);
			}

			if (value == key) {
				// The offset is read as a signed short, so an offset of 0x8000 or more comes back
				// negative and is treated the same as a miss.
				return GameUtil.readShortBE(data, addr + width);
			}
			if (value < key) {
				lo = mid + 1;
			} else {
				hi = mid - 1;
			}
		}

		return -1;
	}
}
