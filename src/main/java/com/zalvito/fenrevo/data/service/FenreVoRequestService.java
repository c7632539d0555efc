/*
 * Maps each numeric request type to a new operation object that carries out that request, for the
 * DataDroid RequestService base class this service extends. The base class asks
 * getOperationForType for the operation matching each request's type. It runs that operation on
 * worker threads, whose number comes from getMaximumNumberOfThreads, here three. Types without a
 * case yield null, and types 91 and 92 share one operation class.
 */
package com.zalvito.fenrevo.data.service;

import com.foxykeep.datadroid.service.RequestService;

import app.requests.AvatarUploadRequest;
import app.requests.UnblockUserRequest;
import app.requests.BlockUserRequest;
import app.requests.BonusQueueRequest;
import app.requests.BonusRollGrantRequest;
import app.requests.BonusRollUsedRequest;
import app.requests.ComputerPlayRequest;
import app.requests.CreateGameRequest;
import app.requests.EnterTournamentRequest;
import app.requests.FacebookLinkRequest;
import app.requests.FacebookLogin;
import app.requests.FacebookUserFetch;
import app.requests.FinishGameRequest;
import app.requests.GameAcceptRequest;
import app.requests.GameCreate;
import app.requests.GameDelete;
import app.requests.GameListLoader;
import app.requests.GameListProcessor;
import app.requests.GameLoadRequest;
import app.requests.GameStart;
import app.requests.GameStateRequest;
import app.requests.GameStatisticsRequest;
import app.requests.HighScoreRequest;
import app.requests.LeaderRequest;
import app.requests.LoginRequest;
import app.requests.NudgeRequest;
import app.requests.PasswordResetRequest;
import app.requests.PlayDiceRequest;
import app.requests.PurchaseRequest;
import app.requests.QueueRequest;
import app.requests.RandomUserRequest;
import app.requests.RateAppRequest;
import app.requests.RecentlyPlayedUsersRequest;
import app.requests.RejectGameRequest;
import app.requests.StoreGameRequest;
import app.requests.TournamentLeadersRequest;
import app.requests.TournamentListLoader;
import app.requests.TournamentPlayRequest;
import app.requests.TournamentTimeoutRequest;
import app.requests.UpdateGameRequest;
import app.requests.UpdateUserRequest;
import app.requests.UserCreateRequest;
import app.requests.UserFetch;

public class FenreVoRequestService extends RequestService {


	/**
	 * Each matching case builds a new instance, so no operation object is reused across requests
	 * or shared between worker threads.
	 */
	@Override
	public RequestService.Operation getOperationForType(int requestType) {
		switch (requestType) {
		
		// Case order has no effect on the lookup, so a new type can go anywhere, but each label
		// must be unique or the class will not compile.
		case 0:
			return new GameListProcessor();
			
		case 1:
			return new LoginRequest();
		
		case 2:
			return new UserCreateRequest();
			
		case 3:
			return new FacebookLogin();
			
		case 4:
			return new UpdateUserRequest();
		
		case 5:
			return new AvatarUploadRequest();
			
		case 6:
			return new CreateGameRequest();
			
		case 7:
			return new UpdateGameRequest();
		
		case 8:
			return new GameStart();
		
		case 9:
			return new GameLoadRequest();
		
		case 10:
			return new GameAcceptRequest();
			
		case 11:
			return new PlayDiceRequest();
			
		case 12:
			return new FinishGameRequest();
			
		case 13:
			return new RejectGameRequest();
			
		case 14:
			return new GameStateRequest();
	        
		case 16:
			return new BonusRollUsedRequest();
		
		case 17:
			return new GameListLoader();
		
		case 18:
			return new BlockUserRequest();
			
		case 20:
			return new GameDelete();
			
		case 21:
			return new NudgeRequest();
			
		case 22:
			return new GameCreate();
			
		case 23:
			return new EnterTournamentRequest();
			
		case 24:
			return new TournamentPlayRequest();
	        
		case 25:
			return new TournamentTimeoutRequest();
			
		case 26:
			return new UnblockUserRequest();

		case 27:
			return new PasswordResetRequest();
			
		case 28:
			return new ComputerPlayRequest();
	
		case 29:
			return new StoreGameRequest();
			
		case 30:
			return new FacebookLinkRequest();
			
		// Types 31 to 82 are unassigned, and so are 19, 84, 87 and 88.
		case 83:
			return new RateAppRequest();
			
		case 85:
			return new QueueRequest();
			
		case 86:
			return new FacebookUserFetch();
		    
		case 89:
			return new HighScoreRequest();
		    
		case 90:
			return new LeaderRequest();
		    
		// Both 91 and 92 fall through to the same return, so either type yields a new
		// GameStatisticsRequest.
		case 91:
		case 92:
			return new GameStatisticsRequest();
	    	
		case 93:
			return new TournamentLeadersRequest();
	    	
		case 94:
			return new TournamentListLoader();
			
		case 95:
			return new PurchaseRequest();
			
		case 96:
			return new BonusRollGrantRequest();
			
		case 97:
			return new RecentlyPlayedUsersRequest();
			
		case 98:
			return new BonusQueueRequest();
			
		case 99:
			return new UserFetch();
			
		case 100:
			return new RandomUserRequest();
		}
		
		// Reached by any type without a case, for example 15, 19, 31 or 101, and by negative
		// values; the caller gets null instead of an exception.
		return null;
	}
	
	/**
	 * Limits the base service to three worker threads, so at most three of the operations above
	 * run at the same time.
	 */
	@Override
	protected int getMaximumNumberOfThreads() {
		return 3;
	}
	
}
