package com.zalvito.fenrevo.data.service;

import com.foxykeep.datadroid.service.RequestService;

import app.requests.AvatarUploadRequest;
import app.requests.BlockUserRequest;
import app.requests.BlockUserRequest2;
import app.requests.ComputerPlayRequest;
import app.requests.CreateGameRequest;
import app.requests.FacebookLinkRequest;
import app.requests.FacebookLogin;
import app.requests.FacebookUserFetch;
import app.requests.FinishGameRequest;
import app.requests.GameAcceptRequest;
import app.requests.GameCreate;
import app.requests.GameDelete;
import app.requests.GameFinish;
import app.requests.GameListLoader;
import app.requests.GameListProcessor;
import app.requests.GameLoadRequest;
import app.requests.GameStart;
import app.requests.GameStateRequest;
import app.requests.LoginRequest;
import app.requests.NudgeRequest;
import app.requests.PasswordResetRequest;
import app.requests.PlayDiceRequest;
import app.requests.RejectGameRequest;
import requests.RequestType100Operation;
import requests.RequestType83Operation;
import requests.RequestType84Operation;
import requests.RequestType85Operation;
import requests.RequestType86Operation;
import requests.RequestType87Operation;
import requests.RequestType88Operation;
import requests.RequestType89Operation;
import requests.RequestType90Operation;
import requests.RequestType91Operation;
import requests.RequestType92Operation;
import requests.RequestType93Operation;
import requests.RequestType94Operation;
import requests.RequestType95Operation;
import requests.RequestType96Operation;
import requests.RequestType97Operation;
import requests.RequestType98Operation;
import requests.RequestType99Operation;
import app.requests.StoreGameCopyRequest;
import app.requests.StoreGameRequest;
import requests.TournamentCallbacks;
import app.requests.UpdateGameRequest;
import app.requests.UpdateUserRequest;
import app.requests.UserCreate2;
import app.requests.UserFetch;

/**
 * Maps each integer request type to the operation that serves it. Callers must put these same
 * numbers in their requests, so renumbering a case changes which operation an existing caller
 * gets.
 */
public class FenreVoRequestService extends RequestService {


	@Override
	public RequestService.Operation getOperationForType(int requestType) {
		switch (requestType) {
		
		case 0:
			return new LoginRequest();
			
		case 1:
			return new FacebookLogin();
		
		case 2:
			return new UserCreate2();
			
		case 3:
			return new UserFetch();
			
		case 4:
			return new UpdateUserRequest();
		
		case 5:
			return new AvatarUploadRequest();
			
		case 6:
			return new FacebookUserFetch();
			
		case 7:
			return new CreateGameRequest();
		
		case 8:
			return new UpdateGameRequest();
		
		case 9:
			return new GameStart();
		
		case 10:
			return new GameLoadRequest();
			
		case 11:
			return new GameAcceptRequest();
			
		case 12:
			return new PlayDiceRequest();
			
		case 13:
			return new FinishGameRequest();
			
		case 14:
			return new RejectGameRequest();
	        
		// There is no case 15, so type 15 falls through to the null return.
		case 16:
			return new GameStateRequest();
		
		case 17:
			return new GameListProcessor();
		
		case 18:
			return new GameListLoader();
			
		case 19:
			return new TournamentCallbacks();
			
		case 20:
			return new StoreGameCopyRequest();
			
		case 21:
			return new GameFinish();
			
		case 22:
			return new GameDelete();
			
		case 23:
			return new NudgeRequest();
			
		case 24:
			return new GameCreate();
	        
		case 25:
			return new BlockUserRequest();
			
		case 26:
			return new BlockUserRequest2();

		case 27:
			return new PasswordResetRequest();
			
		case 28:
			return new ComputerPlayRequest();
	
		case 29:
			return new StoreGameRequest();
			
		case 30:
			return new FacebookLinkRequest();
			
		// Types 31 to 82 are unassigned. This block starts at 83 and runs without gaps to 100.
		case 83:
			return new RequestType83Operation();
			
		case 84:
			return new RequestType84Operation();
			
		case 85:
			return new RequestType85Operation();
			
		case 86:
			return new RequestType86Operation();
		
		case 87:
			return new RequestType87Operation();
		    
		case 88:
			return new RequestType88Operation();
		    
		case 89:
			return new RequestType89Operation();
		    
		case 90:
			return new RequestType90Operation();
		    
		case 91:
			return new RequestType91Operation();
		
		case 92:
			return new RequestType92Operation();
	    	
		case 93:
			return new RequestType93Operation();
	    	
		case 94:
			return new RequestType94Operation();
			
		case 95:
			return new RequestType95Operation();
			
		case 96:
			return new RequestType96Operation();
			
		case 97:
			return new RequestType97Operation();
			
		case 98:
			return new RequestType98Operation();
			
		case 99:
			return new RequestType99Operation();
			
		case 100:
			return new RequestType100Operation();
		}
		
		// Reached only for types that have no case above.
		return null;
	}
	
	/**
	 * Caps the worker threads the DataDroid base service uses, so at most three operations run at
	 * the same time and any others wait for a free thread.
	 */
	@Override
	protected int getMaximumNumberOfThreads() {
		return 3;
	}
	
}
