/*
 * Drives an audio-jack magnetic-stripe reader through the SwiperController library and adapts it
 * to the SDK's configuration and transaction interfaces. initialize creates and configures the
 * library's controller instance, and a private listener receives the controller's events and turns
 * them into DeviceStatusHandler or DeviceResponseHandler calls. Swipe start and stop requests pass
 * through a small command queue guarded by an atomic running flag: processNextCommand sets the
 * flag, and listener callbacks clear it and pull the next command, so a stop waits until the
 * reader has answered the start. KSN and firmware-version requests bypass the queue, and most
 * other operations report NOT_SUPPORTED_BY_READER at once.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.DecodeResult;
import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.bbpos.swiper.SwiperController.SwiperStateChangedListener;
import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Left abstract; the reader type comes from getType(), which the listener compares against G2x and
 * G4x to decide how plugging in and presence probes are reported.
 */
abstract class SwiperReaderManager extends BaseDeviceManager implements ConfigurationManager, TransactionManager {
	private final String logTag = SwiperReaderManager.class.getSimpleName();
	private DeviceStatusHandler statusHandler;
	/**
	 * Last request started here; onError and onGetKsnCompleted use it to decide which pending
	 * request an event belongs to. Set by waitForMagneticCardSwipe and retrieveKSN, and cleared
	 * only by stopWaitingForMagneticCardSwipe.
	 */
	private Command currentCommand;
	/**
	 * Handler of the pending swipe request; nulled after a decode result, decode error or timeout
	 * is delivered, and by a stop request.
	 */
	private DeviceResponseHandler cardResponseHandler;
	/**
	 * Handler of the pending KSN request; each callback that answers it also clears it.
	 */
	private DeviceResponseHandler ksnResponseHandler;
	/**
	 * True while a start or stop sent to the controller awaits its callback; getAndSet(true) in
	 * processNextCommand lets only one caller dispatch at a time.
	 */
	private final AtomicBoolean commandRunning = new AtomicBoolean(false);
	/**
	 * Holds at most 20 pending commands; add() in enqueueCommand throws IllegalStateException when
	 * full, and that exception reaches the caller because the add happens outside
	 * processNextCommand's try block.
	 */
	private final ArrayBlockingQueue<Command> commandQueue = new ArrayBlockingQueue<Command>(20);
	private SwiperController swiperController;
	private SwiperStateChangedListener swiperListener;

	/**
	 * Returns false and stores no handler when context is null. The controller is built only once
	 * per manager, until release() nulls it; when it is idle, isSwiperHere() probes for the reader
	 * and the answer arrives later in onSwiperHere.
	 */
	@Override
	public boolean initialize(Context context, DeviceStatusHandler handler) {
		if (context != null) {

			if (this.swiperController == null) {
				initSwiper(context);
			}

			if (swiperController != null) {
				LogUtils.write(logTag, "initReader: Swiper state = " +
						swiperController.getSwiperControllerState());
				if (swiperController
						.getSwiperControllerState() == SwiperControllerState.STATE_IDLE) {
					swiperController.isSwiperHere();
				}
			}
			this.statusHandler = handler;
			return true;
		}
		return false;
	}
	/**
	 * Clears the flag and queue first so no queued command is dispatched during teardown, stops
	 * the controller if it is busy, deletes it and nulls the field so a later initialize builds a
	 * new one. The status handler hears onDisconnected even when no controller existed, and the
	 * result is always true.
	 */
	@Override
	public boolean release() {
		this.commandRunning.set(false);
		this.commandQueue.clear();
		SwiperController swiper = this.swiperController;
		if (swiper != null) {
			if (swiper
					.getSwiperControllerState() != SwiperControllerState.STATE_IDLE) {
				swiper.stopSwiper();
			}
			swiper.deleteSwiper();
			this.swiperController = null;
		}
		if (this.statusHandler != null) {
			this.statusHandler.onDisconnected();
		}
		return true;
	}
	/**
	 * Needs both a controller and the library's isDevicePresent(); getStatus relies on this to
	 * return null rather than a state when the reader is absent.
	 */
	@Override
	public boolean isReady() {
		return (this.swiperController != null && this.swiperController
				.isDevicePresent());
	}
    /**
     * Maps the controller's current state through DeviceStatus.getReaderState, only after
     * isReady() has confirmed a controller exists.
     */
    @Override
    public DeviceStatus getStatus() {
        return isReady() ? DeviceStatus.getReaderState(this.swiperController.getSwiperControllerState()) : null;
    }

	/**
	 * Like the other NOT_SUPPORTED_BY_READER methods here, answers the handler at once without
	 * touching the controller.
	 */
	@Override
	public void resetDevice(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ResetDevice, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
	/**
	 * The lookup runs on a background thread; the handler is called later from the task's
	 * onPostExecute on the main thread.
	 */
	@Override
	public void readVersion(DeviceResponseHandler handler) {
		new FirmwareVersionTask(handler).startVersionRequest();
	}
    @Override
    public void generateBeep(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.GenerateBeep, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void getDeviceCapabilities(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ReadCapabilities, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void clearPublicKeys(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ClearPublicKeys, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void submitAIDList(Set<ApplicationIdentifier> identifiers,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.SubmitAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
    @Override
    public void submitPublicKey(PublicKey key, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.SubmitPublicKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void revokePublicKey(PublicKey key, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.RevokePulicKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void setAmountDOL(List<Parameter> oldDol,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureAmountDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
    @Override
    public void setOnlineDOL(List<Parameter> oldDol,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureOnlineDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
    @Override
    public void setResponseDOL(List<Parameter> oldDol,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureResponseDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
    @Override
    public void clearAIDSList(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ClearAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
	/**
	 * Applies the swipe timeout only while the controller is idle; otherwise, or with no
	 * controller, the value is dropped without notice.
	 */
	@Override
	public void setCommandTimeout(Integer seconds) {
		if (this.swiperController != null) {
			if (this.swiperController.getSwiperControllerState() == SwiperControllerState.STATE_IDLE) {
				this.swiperController
						.setSwipeTimeout(seconds);
			}
		}
	}
	/**
	 * Accepts any device, including null, and returns true.
	 */
	@Override
	public Boolean activateDevice(Device device) {
		return true;
	}
	/**
	 * A new empty list each call; searchDevices is where the single audio-jack entry is reported.
	 */
	@Override
	public List<Device> getAvailableDevices() {
		return new ArrayList<Device>();
	}
	/**
	 * Records the request before enqueueing so listener callbacks, which may fire as soon as
	 * startSwiper runs, can find the handler. A second call before the first finishes replaces the
	 * handler, and the earlier caller gets no response.
	 */
	@Override
	public void waitForMagneticCardSwipe(DeviceResponseHandler handler) {
		LogUtils.write(logTag, "wait for magnetic card swipe");
		currentCommand = Command.WaitForMagneticCardSwipe;
		cardResponseHandler = handler;
		enqueueCommand(Command.WaitForMagneticCardSwipe);
	}
	/**
	 * Only cancels a swipe; a pending KSN request is untouched.
	 */
	@Override
	public void cancelLastCommand() {
		stopWaitingForMagneticCardSwipe();
	}
	/**
	 * Clears the handler right after enqueueing, so a swipe that ends after this point reaches no
	 * caller. Example: wait then stop in quick succession; the first dispatch calls startSwiper
	 * and leaves commandRunning true, the stop stays queued until onWaitingForCardSwipe clears the
	 * flag and calls processNextCommand, which then sees a non-idle state and calls stopSwiper.
	 */
	@Override
	public void stopWaitingForMagneticCardSwipe() {
		LogUtils.write(logTag, "stop waiting for magnetic card swipe");
		enqueueCommand(Command.StopWaitingForMagneticCardSwipe);
		this.cardResponseHandler = null;
		this.currentCommand = null;
	}
	/**
	 * Reports the error under whatever object the map holds for Parameter.Command.
	 */
	@Override
	public void sendCommand(Map<Parameter, Object> command,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(command.get(Parameter.Command), ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
    /**
     * Goes straight to the controller instead of through the queue, so it neither waits for nor
     * blocks queued swipe commands. A busy controller yields ReaderGeneralError and a missing one
     * ReaderNotInitialized. The KSN arrives later in onGetKsnCompleted, or an error through
     * onError, onInterrupted or onTimeout.
     */
    @Override
    public void retrieveKSN(DeviceResponseHandler handler) {
        LogUtils.write(logTag, "retrieveKSN");

        if (this.swiperController != null) {
            if (swiperController.getSwiperControllerState() == SwiperControllerState.STATE_IDLE) {
                this.ksnResponseHandler = handler;
                this.currentCommand = Command.RetrieveKSN;
                this.swiperController.getSwiperKsn();
            } else {
                notifyHandlerOfError(Command.RetrieveKSN, ErrorCode.ReaderGeneralError, handler);
            }
        } else {
            notifyHandlerOfError(Command.RetrieveKSN, ErrorCode.ReaderNotInitialized, handler);
        }
    }
	/**
	 * The application context is passed rather than the caller's context, so the library gets a
	 * context that lives as long as the app; getInstance() then returns the instance just created.
	 */
	private void initSwiper(Context context) {
		this.swiperListener = new SwiperEventListener();
		SwiperController.createInstance(context.getApplicationContext(), this.swiperListener);
		this.swiperController = SwiperController.getInstance();
		configureSwiper();
	}
    /**
     * Runs once per controller, right after creation; the swipe timeout set here stays in force
     * until setCommandTimeout replaces it.
     */
    private void configureSwiper() {
        if (this.swiperController != null) {
            this.swiperController.setDetectDeviceChange(true);
            this.swiperController.setFskRequired(true);
            this.swiperController.setSwipeTimeout(-1);
            this.swiperController.setChargeUpTime(0.4);
            this.swiperController.setKsnChargeUpTime(0.4);
        }
    }
    @Override
    public void setUserInterfaceOptions(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureUserInterfaceOptions, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void setEnergySaverModeTime(Integer seconds,
            DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.EnergySaverModeTime, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
    @Override
    public void setShutDownModeTime(Integer seconds,
            DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ShutDownModeTime, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }
	/**
	 * Each enqueue tries to dispatch at once; if a command is already running, the new one waits
	 * until a listener callback calls processNextCommand.
	 */
	private void enqueueCommand(Command command) {
		this.commandQueue.add(command);
		processNextCommand();
	}
	/**
	 * The getAndSet acts as a non-blocking lock: whoever turns the flag from false to true
	 * dispatches one command, and every other caller returns at once.
	 */
	private void processNextCommand() {
		if (!this.commandRunning.getAndSet(true)) {
			Command command = null;
			try {
				// poll() returns null on an empty queue; nothing is dispatched and the flag is
				// cleared below.
				command = this.commandQueue.poll();
				LogUtils.write(logTag, "about to execute command: " + command);

				if (command != null) {
					if (this.swiperController != null) {
						SwiperControllerState state = this.swiperController.getSwiperControllerState();
						switch (command) {
							case WaitForMagneticCardSwipe: {
								// A start is only sent from the idle state; from any other state
								// the command is discarded, the flag is cleared below and the
								// waiting handler is not told.
								if (SwiperControllerState.STATE_IDLE == state) {
									this.swiperController.startSwiper();
									// the running flag is cleared by the swiper listener callbacks
									return;
								}
								LogUtils.write(logTag, "swiper not idle. not starting swiper");
								break;
							}
							case StopWaitingForMagneticCardSwipe: {
								// A stop is only sent while the controller is busy; the return
								// keeps the flag set until a callback such as onInterrupted clears
								// it.
								if (SwiperControllerState.STATE_IDLE != state) {
									this.swiperController.stopSwiper();
									return;
								}
								LogUtils.write(logTag, "swiper idle. not stopping swiper");
								break;
							}
                            default:
                                LogUtils.write(logTag, "no action for command. clearing command running flag");
                                break;
						}
					} else {
						// Without a controller the command is dropped, and the current swipe
						// handler is passed to notifyHandlerOfError with ReaderNotInitialized
						// under that command and then released.
						LogUtils.write(logTag, "swiperController is not initialized");
                        notifyHandlerOfError(command, ErrorCode.ReaderNotInitialized, this.cardResponseHandler);
						this.cardResponseHandler = null;
					}
				}
			} catch (IllegalStateException e) {
				// Only a failing start is reported, as ReaderGeneralError; in every case the flag
				// is still cleared afterwards so the queue does not stall.
				LogUtils.write(logTag, "illegal state exception: " + e.toString());
				if (command == Command.WaitForMagneticCardSwipe && this.cardResponseHandler != null) {
					notifyHandlerOfError(command, ErrorCode.ReaderGeneralError, this.cardResponseHandler);
					this.cardResponseHandler = null;
				}
			}
			this.commandRunning.set(false);
			// Drains by recursion: each pass handles one command, so n queued commands that each
			// finish without keeping the flag set nest n calls.
			if (this.commandQueue.size() > 0) {
				processNextCommand();
			}
		} else {
			LogUtils.write(logTag, "unable to execute next command. command already running");
		}
	}
	/**
	 * Seven of its callbacks clear commandRunning, and all of those but onDeviceUnplugged then
	 * call processNextCommand so the next queued command runs.
	 */
	private class SwiperEventListener implements SwiperStateChangedListener {

		/**
		 * Progress only; the request stays pending until onDecodeCompleted or onDecodeError.
		 */
		@Override
		public void onCardSwipeDetected() {
			LogUtils.write(logTag, "onCardSwipeDetected");
			if (cardResponseHandler != null) {
				cardResponseHandler.onProgress(ProgressMessage.SwipeDetected, "Swipe detected...");
			}
		}
		/**
		 * The packed track is always added, built from the three raw fields even when some are
		 * missing; every other field is copied only when the library supplied it, so callers must
		 * treat them as optional. Example: a decode holding only encTrack, ksn and maskedPAN
		 * yields Command, PackedEncryptedTrack, EncryptedTrack, KSN, PAN and ResponseCode Success.
		 * The flag is cleared even when no handler is waiting.
		 */
		@Override
		public void onDecodeCompleted(HashMap<String, String> decodeData) {
			LogUtils.write(logTag, "onDecodeCompleted");
			LogUtils.write(logTag, decodeData);
			if (cardResponseHandler != null) {
				Map<Parameter, Object> cardData = new EnumMap<Parameter, Object>(
						Parameter.class);
				cardData.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
				cardData.put(Parameter.PackedEncryptedTrack, SwiperController
						.packEncTrackData(decodeData.get("formatID"),
								decodeData.get("encTrack"),
								decodeData.get("partialTrack")));
				if (decodeData.get("encTrack") != null) {
					cardData.put(Parameter.EncryptedTrack, decodeData.get("encTrack"));
				}
				if (decodeData.get("formatID") != null) {
					cardData.put(Parameter.FormatID, decodeData.get("formatID"));
				}
				if (decodeData.get("partialTrack") != null) {
					cardData.put(Parameter.PartialTrackData, decodeData.get("partialTrack"));
				}
				if (decodeData.get("track1Status") != null) {
					cardData.put(Parameter.Track1Status, decodeData.get("track1Status"));
				}
				if (decodeData.get("track2Status") != null) {
					cardData.put(Parameter.Track2Status, decodeData.get("track2Status"));
				}
				if (decodeData.get("ksn") != null) {
					cardData.put(Parameter.KSN, decodeData.get("ksn"));
				}
				if (decodeData.get("maskedPAN") != null) {
					cardData.put(Parameter.PAN, decodeData.get("maskedPAN"));
				}
				if (decodeData.get("cardholderName") != null) {
					cardData.put(Parameter.CardHolderName, decodeData.get("cardholderName"));
				}
				if (decodeData.get("expiryDate") != null) {
					cardData.put(Parameter.CardExpDate, decodeData.get("expiryDate"));
				}
				cardData.put(Parameter.ResponseCode, ResponseCode.Success);
				cardResponseHandler.onResponse(cardData);
				cardResponseHandler = null;
			}
			LogUtils.write(logTag,
					"decode completed. clearing command running flag");
			commandRunning.set(false);
			processNextCommand();
		}
		/**
		 * Maps each known DecodeResult to its G4X error code and message; any other result, null
		 * included, becomes the unknown decode error. The message goes only to the log, while the
		 * handler gets ResponseCode Error, the ErrorCode and the command.
		 */
		@Override
		public void onDecodeError(DecodeResult result) {
			if (cardResponseHandler != null) {
				ErrorCode code;
				String errorMessage;
				if (result == DecodeResult.DECODE_SWIPE_FAIL) {
					code = ErrorCode.G4X_DECODE_SWIPE_FAIL;
					errorMessage = "Swipe fail";
				} else if (result == DecodeResult.DECODE_TAP_FAIL) {
					code = ErrorCode.G4X_DECODE_TAP_FAIL;
					errorMessage = "Tap fail";
				} else if (result == DecodeResult.DECODE_CRC_ERROR) {
					code = ErrorCode.G4X_DECODE_CRC_ERROR;
					errorMessage = "CRC error";
				} else if (result == DecodeResult.DECODE_COMM_ERROR) {
					code = ErrorCode.G4X_DECODE_COMM_ERROR;
					errorMessage = "Communication error";
				} else if (result == DecodeResult.DECODE_CARD_NOT_SUPPORTED) {
					code = ErrorCode.G4X_DECODE_CARD_NOT_SUPPORTED;
					errorMessage = "Card not supported";
				} else {
					code = ErrorCode.G4x_DECODE_UNKNOWN_ERROR;
					errorMessage = "Unknown decode error";
				}
				LogUtils.write(logTag, errorMessage);
				LogUtils.write(logTag, "Swiper state = " + swiperController.getSwiperControllerState());
				Map<Parameter, Object> error = new EnumMap<Parameter, Object>(Parameter.class);
				error.put(Parameter.ResponseCode, ResponseCode.Error);
				error.put(Parameter.ErrorCode, code);
				error.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
				cardResponseHandler.onResponse(error);
				cardResponseHandler = null;
			}
			LogUtils.write(logTag, "decode error. clearing command running flag");
			commandRunning.set(false);
			processNextCommand();
		}
		@Override
		public void onError(String errorMessage) {
			LogUtils.write(logTag, "onError::" + errorMessage);
			Map<Parameter, Object> error = new EnumMap<Parameter, Object>(Parameter.class);
			error.put(Parameter.ResponseCode, ResponseCode.Error);
			// currentCommand picks which pending request hears about the error. If it is null, or
			// any other command, the map is built but no handler is called. Only the KSN handler
			// is cleared here.
			error.put(Parameter.Command, currentCommand);
			error.put(Parameter.ErrorDetails, errorMessage);
			if (currentCommand == Command.RetrieveKSN) {
				error.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
				if (ksnResponseHandler != null) {
					ksnResponseHandler.onResponse(error);
				}
				ksnResponseHandler = null;
			} else if (currentCommand == Command.WaitForMagneticCardSwipe) {
				error.put(Parameter.ErrorCode, ErrorCode.ReaderGeneralError);
				if (cardResponseHandler != null) {
					cardResponseHandler.onResponse(error);
				}
			}
			LogUtils.write(logTag, "general device error. clearing command running flag");
			// Cleared whichever request was active, so an error during a start lets the next
			// queued command run.
			commandRunning.set(false);
			processNextCommand();
		}
		/**
		 * Ignored unless currentCommand is still RetrieveKSN, so a KSN arriving after a swipe
		 * request replaced currentCommand is dropped. A null or empty KSN becomes
		 * ERROR_READING_KSN. commandRunning is left alone because retrieveKSN never set it.
		 */
		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtils.write(logTag, "onGetKsnCompleted::" + ksn);
			if (currentCommand == Command.RetrieveKSN) {
				Map<Parameter, Object> result = new EnumMap<Parameter, Object>(
						Parameter.class);
				result.put(Parameter.Command, Command.RetrieveKSN);
				if (!TextUtils.isEmpty(ksn)) {
					result.put(Parameter.KSN, ksn);
					result.put(Parameter.ResponseCode, ResponseCode.Success);
				} else {
					result.put(Parameter.ResponseCode, ResponseCode.Error);
					result.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
				}
				if (ksnResponseHandler != null) {
					ksnResponseHandler.onResponse(result);
				}
				ksnResponseHandler = null;
			}
		}
		@Override
		public void onInterrupted() {
			LogUtils.write(logTag, "onInterrupted");
			// Only one pending request is told about the interruption, and the KSN request takes
			// precedence. Only the KSN handler is cleared here.
			if (ksnResponseHandler != null) {
                notifyHandlerOfError(Command.RetrieveKSN, ErrorCode.ReaderInterrupted, ksnResponseHandler);
				ksnResponseHandler = null;
			} else if (cardResponseHandler != null) {
                notifyHandlerOfError(Command.WaitForMagneticCardSwipe, ErrorCode.ReaderInterrupted, cardResponseHandler);
			}
			LogUtils.write(logTag,
					"interrupted. clearing command running flag");
			commandRunning.set(false);
			processNextCommand();
		}

		/**
		 * Logged only; no handler is told and the running flag is left as it is.
		 */
		@Override
		public void onNoDeviceDetected() {
			LogUtils.write(logTag, "onNoDeviceDetected");
		}
		/**
		 * Same KSN-first precedence as onInterrupted, but whichever handler is told is also
		 * cleared. commandRunning is not touched here.
		 */
		@Override
		public void onTimeout() {
			LogUtils.write(logTag, "onTimeout");
			if (ksnResponseHandler != null) {
                notifyHandlerOfError(Command.RetrieveKSN, ErrorCode.ReaderTimeout, ksnResponseHandler);
				ksnResponseHandler = null;
			} else if (cardResponseHandler != null) {
                notifyHandlerOfError(Command.WaitForMagneticCardSwipe, ErrorCode.ReaderTimeout, cardResponseHandler);
				cardResponseHandler = null;
			}
		}
		/**
		 * A start counts as finished here: the flag is cleared while the swipe itself is still
		 * pending, so a queued stop can be dispatched now.
		 */
		@Override
		public void onWaitingForCardSwipe() {
			LogUtils.write(logTag, "onWaitingForCardSwipe");
			if (cardResponseHandler != null) {
                cardResponseHandler.onProgress(ProgressMessage.WaitingforCardSwipe, "Waiting for card swipe...");
			}
			LogUtils.write(logTag, "waiting for swipe. clearing command running flag");
			commandRunning.set(false);
			processNextCommand();
		}
		@Override
		public void onWaitingForDevice() {
			LogUtils.write(logTag, "onWaitingForDevice");
		}
		/**
		 * For G2x, plugging in counts as connected. For G4x, connection is reported only after
		 * isSwiperHere confirms the reader in onSwiperHere, and the probe is sent only while idle.
		 * An IllegalStateException from these calls reaches the status handler as an error
		 * message.
		 */
		@Override
		public void onDevicePlugged() {
			LogUtils.write(logTag, "onDevicePlugged");
			try {
				if (getType() == DeviceType.G2x) {
					if (statusHandler != null) {
						statusHandler.onConnected();
					}
				} else if ((getType() == DeviceType.G4x)
						&& (swiperController != null)) {
					if (swiperController.getSwiperControllerState() == SwiperControllerState.STATE_IDLE) {
						swiperController.isSwiperHere();
					}
				}

			} catch (IllegalStateException e) {
				LogUtils.write(logTag, "Invalid state");
				if (statusHandler != null) {
					statusHandler.onError("Swiper is in invalid state.");
				}
			}
			LogUtils.write(logTag,
					"device plugged in. clearing command running flag");
			commandRunning.set(false);
			processNextCommand();
		}

		/**
		 * Drops all queued commands and frees the flag without calling processNextCommand, since
		 * nothing is left to run. Pending swipe and KSN handlers are kept and are not told.
		 */
		@Override
		public void onDeviceUnplugged() {
			LogUtils.write(logTag, "onDeviceUnplugged");
			if (statusHandler != null) {
				statusHandler.onDisconnected();
			} else {
				LogUtils.write(logTag, "Swiper is in Invalid state.");
			}
			LogUtils.write(logTag,
					"device disconnected. clearing command running flag and command queue");
			commandRunning.set(false);
			commandQueue.clear();
		}

        /**
         * For G2x the probe result is ignored and the reader is reported connected; for G4x a
         * false result reports disconnected and then an error. Other types get no status call.
         */
        @Override
        public void onSwiperHere(boolean bool) {
            LogUtils.write(logTag, "onSwiperHere::" + bool);

            if (getType() == DeviceType.G2x) {
                if (statusHandler != null) {
                    statusHandler.onConnected();
                }
            } else if (getType() == DeviceType.G4x) {
                if (statusHandler != null) {
                    if (bool) {
                        statusHandler.onConnected();
                    } else {
                        LogUtils.write(logTag, "Swiper is in Invalid state.");
                        statusHandler.onDisconnected();
                        statusHandler.onError("Connected Device is not G4x");
                    }
                }
            }
        }
	}
	/**
	 * One-shot AsyncTask: doInBackground reads the versions off the main thread and onPostExecute
	 * delivers them on it. An AsyncTask instance can be executed only once, so readVersion builds
	 * a new one per request.
	 */
	private class FirmwareVersionTask extends AsyncTask<Void, Void, String> {

		DeviceResponseHandler handler;
		FirmwareVersionTask(DeviceResponseHandler handler) {
			this.handler = handler;
		}

		/**
		 * Reads the field once into a local so a concurrent release() nulling it cannot cause a
		 * null dereference between the check and the calls. Returns null when there is no
		 * controller or it is busy.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String version = null;
			SwiperController swiper = swiperController;
			if (swiper != null && swiper.getSwiperControllerState() == SwiperController.SwiperControllerState.STATE_IDLE) {
				version = "Firmware Version : " + swiper.getSwiperFirmwareVersion() + " API Version: " + SwiperController.getSwiperAPIVersion();
			}
			return version;
		}

		@Override
		protected void onPostExecute(String version) {
			deliverVersion(version);
		}

		/**
		 * Example: an idle controller gives a non-empty string starting with Firmware Version, so
		 * ResponseCode Success and ReaderVersion; a null from doInBackground gives Error with
		 * ERROR_READING_VERSION. The handler is called in both cases.
		 */
		protected void deliverVersion(String version) {
			Map<Parameter, Object> response = new EnumMap<Parameter, Object>(
					Parameter.class);
			response.put(Parameter.Command, Command.ReadVersion);
			if (TextUtils.isEmpty(version)) {
				response.put(Parameter.ResponseCode, ResponseCode.Error);
				response.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_VERSION);
			} else {
				response.put(Parameter.ResponseCode, ResponseCode.Success);
				response.put(Parameter.ReaderVersion, version);
			}
			this.handler.onResponse(response);
		}

		/**
		 * From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		 * the thread-pool executor keeps this lookup from waiting behind other tasks; older
		 * releases lack executeOnExecutor.
		 */
		public void startVersionRequest() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}

	}
	/**
	 * Answers synchronously with onPairNotSupported; confirmPairing below keeps nothing.
	 */
	@Override
	public void requestPairing(AudioJackPairingListener handler) {
		handler.onPairNotSupported();
	}
	@Override
	public void confirmPairing(Boolean pair) {
		/*
		 * pairing is not supported on audio jack!
		 */
	}
	/**
	 * Reports one audio-jack Device named after getType() and then completes, both synchronously
	 * and without probing the hardware, so cancelSearch has nothing to stop.
	 */
	@Override
	public void searchDevices(Context context, SearchListener listener) {
		listener.onDeviceDiscovered(new Device(this.getType(),
				CommunicationType.AudioJack, this.getType().name(), "Audio Jack"));
		listener.onDiscoveryComplete();
	}
	/**
	 * Replaces the handler set by initialize; listener callbacks read the field at call time, so
	 * the new handler receives later events.
	 */
	@Override
	public void registerDeviceStatusHandler(DeviceStatusHandler handler) {
		this.statusHandler = handler;
	}
	/**
	 * Completes at once with CalibrationResult.Ignored and a null second argument.
	 */
	@Override
	public void startCalibration(Context context, CalibrationListener listener) {
		listener.onComplete(CalibrationResult.Ignored, null);
	}
	@Override
	public void stopCalibration(Context context) {
		/*
		 * calibration is not supported...just ignore
		 */
	}
	@Override
	public ConfigurationManager getConfigurationManager() {
		return this;
	}
	/**
	 * Returns null, as does getKeypadControl; callers must check before use.
	 */
	@Override
	public DisplayControl getDisplayControl() {
		return null;
	}
	@Override
	public TransactionManager getTransactionManager() {
		return this;
	}
	/**
	 * The expected-DOL setters keep nothing.
	 */
	@Override
	public void setExpectedAmountDOL(List<Parameter> oldDol) {
	}
	@Override
	public void setExpectedOnlineDOL(List<Parameter> oldDol) {
	}
	@Override
	public void setExpectedResponseDOL(List<Parameter> oldDol) {
	}

	/**
	 * Unlike the two-argument initialize, this overload creates no controller and reports failure.
	 */
	@Override
	public boolean initialize(Context context, DeviceStatusHandler handler,
			CalibrationParameters params) {
		return false;
	}

	@Override
	public void cancelSearch() {
	}
	@Override
	public KeyPadControl getKeypadControl() {
		return null;
	}

	@Override
	public void loadSessionKey(Integer paddingOct, String PMKOne, String PMKTwo,
			String PMKThree, String ksn, String trackData,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.LoadSessionKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}


	@Override
	public void setUserInterfaceOptions(Integer screenMode,
			LanguageCode languageCode, Byte visualMode, Byte timeout,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureUserInterfaceOptions, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	/**
	 * Reports the error under the raw command string.
	 */
	@Override
	public void sendRawcommand(String command, DeviceResponseHandler handler) {
        notifyHandlerOfError(command, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void setUserInterfaceOptions(Integer timerEnablement,
			LanguageCode languageCode,
			Boolean timerStatus, List<LanguageCode> supportedLanguages,
			Byte screenON, Byte energyScreenOFF, Byte screenDimmed,
			Byte energyScreenBrightness, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureUserInterfaceOptions, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void setContactlessOnlineDOL(List<Parameter> oldDol,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessOnlineDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void setContactlessResponseDOL(List<Parameter> oldDol,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessResponseDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void submitContactlessAIDList(Set<ApplicationIdentifier> identifiers,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.SubmitContactlessAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void setExpectedContactlessOnlineDOL(List<Parameter> oldDol) {

	}

	@Override
	public void setExpectedContactlessResponseDOL(List<Parameter> oldDol) {

	}

	@Override
	public void updateFirmware(String filePath,
			DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.UpdateFirmware, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void getBatteryStatus(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.BatteryInfo, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void getDeviceStatistics(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.DeviceStatistics, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void enableContactless(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.EnableContactless, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void disableContactless(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.DisableContactless, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	@Override
	public void enableFirmwareUpdateMode(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.EnableFirmwareUpdateMode, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

	/**
	 * Forwards with a timeout of -1 to the overload below, which reports NOT_SUPPORTED_BY_READER.
	 */
	@Override
	public void configureContactlessTransactionOptions(Boolean fullOnlineCapabilities, Boolean singleCAMode, Boolean supportDualMode, Boolean supportMagMode, Boolean customPaywave, Boolean paywaveFoundOnEMVAid, Boolean enableSendingEMVCardData, Boolean enableSendingAmounts, Boolean enableFinalCommandDuringOnline, DeviceResponseHandler handler) {
		configureContactlessTransactionOptions(fullOnlineCapabilities, singleCAMode, supportDualMode, supportMagMode, customPaywave, paywaveFoundOnEMVAid, enableSendingEMVCardData, enableSendingAmounts, enableFinalCommandDuringOnline, -1, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(Boolean fullOnlineCapabilities, Boolean singleCAMode, Boolean supportDualMode, Boolean supportMagMode, Boolean customPaywave, Boolean paywaveFoundOnEMVAid, Boolean enableSendingEMVCardData, Boolean enableSendingAmounts, Boolean enableFinalCommandDuringOnline, Integer timeout, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessTransaction, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}

}
